// Stand-in for the game's light layer, written from the mod's calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
