// Stand-in for the game's chunk status, written from the mod's calls.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
