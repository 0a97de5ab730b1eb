// Stand-in for the game's chunk status: only what the mod calls, written from those calls.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    /** The stand-in's chunks are whole when loaded. */
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
