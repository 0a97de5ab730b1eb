// Stand-in for the game's dimension type, written from the mod's calls.
package net.minecraft.world.level.dimension;

public final class DimensionType {
    public enum Skybox { NONE, OVERWORLD, NETHER, END }
}
