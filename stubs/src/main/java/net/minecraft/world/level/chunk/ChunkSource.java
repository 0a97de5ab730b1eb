// Stand-in for the game's chunk source: only what the mod calls, written from those calls.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The loaded chunks of a level; nothing is generated on demand. */
public final class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return chunks.get(ChunkPos.pack(x, z));
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.pack(x, z));
    }

    public void add(LevelChunk chunk) {
        chunks.put(chunk.getPos().pack(), chunk);
    }

    public LevelChunk remove(ChunkPos pos) {
        return chunks.remove(pos.pack());
    }

    public Collection<LevelChunk> chunks() {
        return chunks.values();
    }
}
