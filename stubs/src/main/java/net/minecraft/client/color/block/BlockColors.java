// Stand-in for the game's block colours: only what the mod calls, written from those calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** Tint sources by block; grass takes the plains grass colour (the stand-in has no biomes). */
public class BlockColors {
    private final Map<Identifier, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        sources.put(Identifier.withDefaultNamespace("grass_block"), List.of((state, level, pos) -> 0x91BD59));
    }

    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(BuiltInRegistries.BLOCK.getKey(state.getBlock()), List.of());
    }
}
