// Stand-in for the game's chunk section, written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, index y, z, x; no storage until a block other than air is set. */
public final class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState getBlockState(int x, int y, int z) { return states == null ? Blocks.AIR.defaultBlockState() : states[y << 8 | z << 4 | x]; }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return state;
            Arrays.fill(states = new BlockState[4096], Blocks.AIR.defaultBlockState());
        }
        BlockState old = states[y << 8 | z << 4 | x];
        states[y << 8 | z << 4 | x] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return states == null ? predicate.test(Blocks.AIR.defaultBlockState()) : Arrays.stream(states).distinct().anyMatch(predicate);
    }
}
