// Stand-in for the game's block colours, written from the mod's calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Identifier, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        // Grass gets one fixed tint at every position, where the game takes it from the biome.
        sources.put(Identifier.withDefaultNamespace("grass_block"), List.of((state, level, pos) -> 0x91BD59));
    }

    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(BuiltInRegistries.BLOCK.getKey(state.getBlock()), List.of());
    }
}
