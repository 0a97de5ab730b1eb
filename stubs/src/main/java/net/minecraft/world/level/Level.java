// Stand-in for the game's level, written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks at y -64..319 (sections -4..19) in the loaded chunks, the entities standing there, and the clock. */
public abstract class Level implements LevelReader {
    private final ChunkSource chunkSource = new ChunkSource();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime, dayTime;

    protected Level(boolean clientSide) {
    }

    public int getMinY() { return -64; }

    public int getMinSectionY() { return -4; }

    /** The highest section y, inclusive. */
    public int getMaxSectionY() { return 19; }

    public int getSectionIndex(int y) { return getSectionIndexFromSectionY(y >> 4); }

    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - getMinSectionY(); }

    public ChunkSource getChunkSource() { return chunkSource; }

    private LevelChunk chunkAt(BlockPos pos) { return hasChunkAt(pos) ? chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) : null; }

    public boolean hasChunkAt(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() < getMaxSectionY() * 16 + 16 && chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) != null;
    }

    public BlockState getBlockState(BlockPos pos) { return hasChunkAt(pos) ? chunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return hasChunkAt(pos) ? chunkAt(pos).getBlockEntity(pos) : null; }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /**
     * Stores the state; removes a block entity that the new block does not keep, makes one for an
     * entity block that has none; then passes the change on through {@link #sendBlockUpdated}.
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

    /** Puts the block entity at its position, in place of the one there. */
    public void setBlockEntity(BlockEntity entity) {
        LevelChunk chunk = chunkAt(entity.getBlockPos());
        if (chunk == null) return;
        entity.setLevel(this);
        BlockEntity old = chunk.getBlockEntities().put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    /** Called after each block change; the server and client levels pass it on. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    public boolean mayInteract(Entity entity, BlockPos pos) { return hasChunkAt(pos); }

    /** Whether the shape hits no entity (but except) that blocks building. */
    public boolean isUnobstructed(Entity except, VoxelShape shape) {
        for (Entity entity : entities)
            if (entity != except && entity.blocksBuilding()) for (AABB box : shape.toAabbs()) if (box.intersects(entity.getBoundingBox())) return false;
        return true;
    }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    /** Plain light: sky 15 above the column's highest block that stops sky light, else 0; block light is the block's own emission. */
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

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }
}
