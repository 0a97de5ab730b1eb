// Stand-in for the game's level, written from the mod's calls.
package net.minecraft.world.level;

import java.util.*;

import net.minecraft.core.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.*;

/** Blocks at y -64..319 (sections -4..19) in the loaded chunks, the entities standing there, and the clock. */
public abstract class Level implements LevelReader {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() { };
    private final ChunkSource chunkSource = new ChunkSource();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime, dayTime;

    protected Level(boolean clientSide) {
    }

    public int getMinY() { return -64; }

    public int getMinSectionY() { return -4; }

    public int getMaxSectionY() { return 19; }

    public int getSectionIndex(int y) { return getSectionIndexFromSectionY(y >> 4); }

    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }

    public ChunkSource getChunkSource() { return chunkSource; }

    private LevelChunk chunkAt(BlockPos pos) { return hasChunkAt(pos) ? chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) : null; }

    public boolean hasChunkAt(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() < getMaxSectionY() * 16 + 16 && chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) != null;
    }

    /**
     * Outside the height range this gives plain air, where the game gives void air.
     */
    public BlockState getBlockState(BlockPos pos) { return hasChunkAt(pos) ? chunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return hasChunkAt(pos) ? chunkAt(pos).getBlockEntity(pos) : null; }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /**
     * Runs no neighbour updates, callbacks or lighting, and the flags reach only sendBlockUpdated.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos);
        if (chunk == null) return false;
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        BlockEntity entity = chunk.getBlockEntity(pos);
        if (entity != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            entity.setRemoved();
            chunk.getBlockEntities().remove(pos);
            entity = null;
        }
        if (entity != null) entity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block && (entity = block.newBlockEntity(pos, state)) != null) setBlockEntity(entity);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public void setBlockEntity(BlockEntity entity) {
        LevelChunk chunk = chunkAt(entity.getBlockPos());
        if (chunk == null) return;
        entity.setLevel(this);
        BlockEntity old = chunk.getBlockEntities().put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    /**
     * The game's base level returns true here, but this stub returns false outside loaded chunks
     * and the height range.
     */
    public boolean mayInteract(Entity entity, BlockPos pos) { return hasChunkAt(pos); }

    public boolean isUnobstructed(Entity except, VoxelShape shape) {
        for (Entity entity : entities)
            if (entity != except && entity.blocksBuilding()) for (AABB box : shape.toAabbs()) if (box.intersects(entity.getBoundingBox())) return false;
        return true;
    }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    /**
     * Light does not spread in this stub: block light is only the emission at that spot, and sky
     * light is 15 above the light height, else 0.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        return !hasChunkAt(pos) || pos.getY() > chunkAt(pos).getLightHeight(pos.getX(), pos.getZ()) ? 15 : 0;
    }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public HolderLookup.Provider registryAccess() { return REGISTRIES; }
}
