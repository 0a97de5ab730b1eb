// Stand-in for the game's camera fog type: only what the mod calls, written from those calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, ATMOSPHERIC, NONE
}
