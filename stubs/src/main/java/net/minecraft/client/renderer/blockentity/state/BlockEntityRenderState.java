// Stand-in for the game's block entity render state: only what the mod reads, written from those reads.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    /** Block light in bits 4..7, sky light in bits 20..23. */
    public int lightCoords;
}
