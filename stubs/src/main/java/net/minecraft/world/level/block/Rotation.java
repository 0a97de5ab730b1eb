// Stand-in for the game's structure rotation, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        // The game returns up and down unchanged, but this stub turns them with getClockWise as
        // well.
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }
}
