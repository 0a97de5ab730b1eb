// Stand-in for the game's light layer: only what the mod calls, written from those calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
