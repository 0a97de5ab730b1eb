// Stand-in for the game's block placement context, written from the mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** The block goes into the clicked block when that is replaceable, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced(this);
        pos = replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    public BlockPos getClickedPos() { return pos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(pos).canBeReplaced(this); }
}
