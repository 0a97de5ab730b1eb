// Stand-in for the game's structure rotation: only what the mod calls, written from those calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction d) {
        return switch (this) {
            case NONE -> d;
            case CLOCKWISE_90 -> d.getClockWise();
            case CLOCKWISE_180 -> d.getClockWise().getClockWise();
            case COUNTERCLOCKWISE_90 -> d.getCounterClockWise();
        };
    }

}
