// Stand-in for the game's chunk source, written from the mod's calls.
package net.minecraft.world.level.chunk;

import java.util.*;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The loaded chunks; nothing is generated or loaded on demand. */
public final class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) { return chunks.get(ChunkPos.pack(x, z)); }

    public void add(LevelChunk chunk) { chunks.put(ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()), chunk); }

    public Collection<LevelChunk> chunks() { return chunks.values(); }
}
