// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;
import standin.Gpu;

public final class GpuTexture implements AutoCloseable {
    public final String label;
    public final GpuFormat format;
    public final int width, height;
    private boolean closed;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Texture size " + width + "x" + height);
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public boolean isClosed() { return closed; }

    @Override
    public void close() {
        closed = true;
        Gpu.textures.remove(this);
    }

    @Override
    public String toString() { return label + " " + width + "x" + height + " " + format; }
}
