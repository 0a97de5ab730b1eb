// Stand-in for the game's block placement context: only what the mod calls, written from those calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Placement goes into the clicked block when it is replaceable, else into the block next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced(this);
        pos = replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return pos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(pos).canBeReplaced(this);
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }
}
