// Stand-in for the game's block tint sources: only what the mod calls, written from those calls.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** RGB colour multiplied into a tinted quad placed in the level. */
    int colorInWorld(BlockState state, BlockGetter level, BlockPos pos);
}
