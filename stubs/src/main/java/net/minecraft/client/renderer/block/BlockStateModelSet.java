// Stand-in for the game's baked block state models, written from the mod's calls.
package net.minecraft.client.renderer.block;

import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateModelSet {
    private static final BlockStateModel EMPTY = new BlockStateModel(java.util.List.of());
    private final Map<Block, BlockStateModel> models;

    public BlockStateModelSet(Map<Block, BlockStateModel> models) {
        this.models = models;
    }

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state.getBlock(), EMPTY);
    }
}
