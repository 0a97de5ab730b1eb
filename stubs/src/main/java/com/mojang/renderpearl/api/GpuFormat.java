// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    R8_UNORM(1), RGBA8_UNORM(4), RGBA16_FLOAT(8), D32_FLOAT(4), RG32_FLOAT(8), RGB32_FLOAT(12);

    /** Bytes per texel or vertex attribute. */
    public final int bytes;

    GpuFormat(int bytes) { this.bytes = bytes; }
}
