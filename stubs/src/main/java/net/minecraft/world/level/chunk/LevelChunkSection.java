// Stand-in for the game's chunk section: only what the mod calls, written from those calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, indexed y, then z, then x; no storage until a non-air block is set. */
public final class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[y << 8 | z << 4 | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return getBlockState(x, y, z);
            states = new BlockState[4096];
            Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        int i = y << 8 | z << 4 | x;
        BlockState old = states[i];
        states[i] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return states == null ? predicate.test(Blocks.AIR.defaultBlockState()) : Arrays.stream(states).distinct().anyMatch(predicate);
    }
}
