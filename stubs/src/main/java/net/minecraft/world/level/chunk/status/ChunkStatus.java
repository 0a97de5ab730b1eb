// Stand-in for the game's chunk status, written from the mod's calls.
package net.minecraft.world.level.chunk.status;

/** The stand-in's chunks are whole once loaded. */
public enum ChunkStatus {
    FULL
}
