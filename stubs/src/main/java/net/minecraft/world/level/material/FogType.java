// Stand-in for the game's camera fog type, written from the mod's calls.
package net.minecraft.world.level.material;

public enum FogType { LAVA, WATER, POWDER_SNOW, ATMOSPHERIC, NONE }
