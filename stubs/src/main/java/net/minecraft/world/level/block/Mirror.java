// Stand-in for the game's structure mirror, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction d) {
        return d.getAxis() == (this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null) ? d.getOpposite() : d;
    }
}
