// Stand-in for the game's dimension type: only what the mod calls, written from those calls.
package net.minecraft.world.level.dimension;

public final class DimensionType {
    private DimensionType() {
    }

    /** Which sky a dimension draws. */
    public enum Skybox {
        NONE, OVERWORLD, NETHER, END
    }
}
