// Stand-in for the game's section position, written from the mod's calls.
package net.minecraft.core;

public final class SectionPos {
    public static long asLong(int x, int y, int z) { return ((long) x & 0x3FFFFF) << 42 | y & 0xFFFFFL | ((long) z & 0x3FFFFF) << 20; }
}
