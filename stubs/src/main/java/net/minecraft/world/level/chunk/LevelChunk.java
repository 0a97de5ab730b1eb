// Stand-in for the game's chunk: only what the mod calls, written from those calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A column of sections with its block entities and the height of its highest light-blocking block. */
public final class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final int[] heights = new int[256];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        sections = new LevelChunkSection[level.getMaxSectionY() - level.getMinSectionY() + 1];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        java.util.Arrays.fill(heights, level.getMinY() - 1);
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public BlockState getBlockState(BlockPos p) {
        return sections[level.getSectionIndex(p.getY())].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /** Stores the state and returns the old one; keeps the light height column current. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        BlockState old = sections[level.getSectionIndex(p.getY())].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
        int column = (p.getZ() & 15) << 4 | p.getX() & 15;
        if (state.getLightDampening() > 0) heights[column] = Math.max(heights[column], p.getY());
        else if (heights[column] == p.getY()) {
            int y = p.getY();
            while (y >= level.getMinY() && getBlockState(new BlockPos(p.getX(), y, p.getZ())).getLightDampening() == 0) y--;
            heights[column] = y;
        }
        return old;
    }

    /** The y of the highest block in that column that stops sky light (below the world when none). */
    public int getLightHeight(int x, int z) {
        return heights[(z & 15) << 4 | x & 15];
    }

    public BlockEntity getBlockEntity(BlockPos p) {
        return blockEntities.get(p);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
