package fr.ixrerix.sanctuary.plans;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Where a carving sits in its block, horizontally: centred, or leaning against one side. Height is
 * never offset.
 */
public enum SculptureAnchor implements StringRepresentable {
    CENTER(null),
    NORTH(Direction.NORTH),
    SOUTH(Direction.SOUTH),
    WEST(Direction.WEST),
    EAST(Direction.EAST);

    private final Direction side;

    SculptureAnchor(Direction side) {
        this.side = side;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The first x cell of a model {@code width} cells wide in the 16-cell grid. */
    public int originX(int width) {
        // For width 5: WEST gives 0, EAST gives 11, and any other anchor gives 5, which leaves the
        // spare cell on the east side. NORTH and SOUTH are centred in x.
        return this == WEST ? 0 : this == EAST ? 16 - width : (16 - width) / 2;
    }

    /** The first z cell of a model {@code depth} cells deep in the 16-cell grid. */
    public int originZ(int depth) {
        // For depth 5: NORTH gives 0, SOUTH gives 11, and any other anchor gives 5. WEST and EAST
        // are centred in z.
        return this == NORTH ? 0 : this == SOUTH ? 16 - depth : (16 - depth) / 2;
    }

    public SculptureAnchor rotate(Rotation rotation) {
        // CENTER has no side, so no rotation or mirror changes it.
        return side == null ? this : of(rotation.rotate(side));
    }

    public SculptureAnchor mirror(Mirror mirror) {
        return side == null ? this : of(mirror.mirror(side));
    }

    /** Against the side of the block it was placed on when that is a wall, otherwise centred. */
    public static SculptureAnchor placement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // The clicked face points from the clicked block toward the new one, so a click on a NORTH
        // face gives SOUTH. A floor or ceiling click gives CENTER.
        return face.getStepY() == 0 ? of(face.getOpposite()) : CENTER;
    }

    private static SculptureAnchor of(Direction side) {
        // Constant names match the four horizontal Direction names; only horizontal sides reach
        // here.
        return valueOf(side.name());
    }
}
