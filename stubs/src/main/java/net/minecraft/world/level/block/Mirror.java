// Stand-in for the game's structure mirror: only what the mod calls, written from those calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /** No mirroring. */
    NONE,
    /** Mirrors across the x axis: north and south swap. */
    LEFT_RIGHT,
    /** Mirrors across the z axis: west and east swap. */
    FRONT_BACK;

    public Direction mirror(Direction d) {
        return this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z || this == FRONT_BACK && d.getAxis() == Direction.Axis.X
                ? d.getOpposite() : d;
    }

}
