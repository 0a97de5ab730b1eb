// Stand-in for the game's chunk, written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A column of sections, its block entities and, per x/z, the height of the highest block that stops sky light. */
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
        Arrays.setAll(sections, i -> new LevelChunkSection());
        Arrays.fill(heights, level.getMinY() - 1);
    }

    public ChunkPos getPos() { return pos; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    /**
     * A y outside the level's sections throws here, while the game's chunk returns air.
     */
    public BlockState getBlockState(BlockPos p) { return sections[level.getSectionIndex(p.getY())].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15); }

    public BlockState setBlockState(BlockPos p, BlockState state) {
        // This returns the old state even when nothing changed, while the game's chunk returns
        // null then.
        BlockState old = sections[level.getSectionIndex(p.getY())].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
        int column = (p.getZ() & 15) << 4 | p.getX() & 15, y = p.getY();
        if (state.getLightDampening() > 0) heights[column] = Math.max(heights[column], y);
        else if (heights[column] == y) {
            while (y >= level.getMinY() && getBlockState(new BlockPos(p.getX(), y, p.getZ())).getLightDampening() == 0) y--;
            heights[column] = y;
        }
        return old;
    }

    public int getLightHeight(int x, int z) { return heights[(z & 15) << 4 | x & 15]; }

    public BlockEntity getBlockEntity(BlockPos p) { return blockEntities.get(p); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
