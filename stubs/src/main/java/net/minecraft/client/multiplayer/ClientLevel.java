// Stand-in for the game's client level, written from the mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Its block, section and chunk changes reach the level extractor through the hooks below (mixin targets). */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        setBlocksDirty(pos, old, now);
        Minecraft.getInstance().levelExtractor().blockChanged(pos, flags);
    }

    public void setBlocksDirty(BlockPos pos, BlockState old, BlockState now) {
        Minecraft.getInstance().levelExtractor().setSectionDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    /** After a chunk is in the level: each of its sections is to be built. */
    public void onChunkLoaded(ChunkPos pos) {
        LevelExtractor extractor = Minecraft.getInstance().levelExtractor();
        for (int y = getMinSectionY(); y <= getMaxSectionY(); y++) extractor.setSectionDirty(pos.x(), y, pos.z());
    }

    /** Before a chunk leaves the level. */
    public void unload(LevelChunk chunk) {
        chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
    }
}
