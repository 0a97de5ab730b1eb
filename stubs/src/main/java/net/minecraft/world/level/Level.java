// Stand-in for the game's level: only what the mod calls, written from those calls.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks y -64..319 (sections -4..19) in the loaded chunks, the entities in it and its clock. */
public abstract class Level implements LevelReader {
    private final boolean clientSide;
    private final ChunkSource chunkSource = new ChunkSource();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public int getMinY() {
        return -64;
    }

    public int getMinSectionY() {
        return -4;
    }

    /** The highest section y, inclusive. */
    public int getMaxSectionY() {
        return 19;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > (getMaxSectionY() << 4) + 15;
    }

    public int getSectionIndex(int y) {
        return getSectionIndexFromSectionY(y >> 4);
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - getMinSectionY();
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && getChunkAt(pos) != null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return hasChunkAt(pos) ? getChunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return hasChunkAt(pos) ? getChunkAt(pos).getBlockEntity(pos) : null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * Stores the state; removes a block entity the new block does not keep, creates one for an
     * entity block that has none; then reports the change through {@link #sendBlockUpdated}.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!hasChunkAt(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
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

    /** Puts a block entity at its position, replacing the one there. */
    public void setBlockEntity(BlockEntity entity) {
        LevelChunk chunk = getChunkAt(entity.getBlockPos());
        if (chunk == null) return;
        entity.setLevel(this);
        BlockEntity old = chunk.getBlockEntities().put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    /** Called after every block change; the server and client levels pass the change on. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    /** Whether the state's collision shape at pos would hit no entity that blocks building. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        return isUnobstructed(null, state.getCollisionShape(this, pos, context).move(pos));
    }

    public boolean isUnobstructed(Entity except, VoxelShape shape) {
        for (Entity entity : entities) {
            if (entity == except || !entity.blocksBuilding()) continue;
            for (AABB box : shape.toAabbs()) if (box.intersects(entity.getBoundingBox())) return false;
        }
        return true;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    /** Plain sky light: 15 above the column's highest light-blocking block, 0 at or under it; block light is the block's own emission. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null || pos.getY() > chunk.getLightHeight(pos.getX(), pos.getZ()) ? 15 : 0;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }
}
