// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import standin.Gpu;

public final class GpuBuffer implements AutoCloseable {
    public final String label;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int size) {
        this.label = label;
        this.data = ByteBuffer.allocate(size);
    }

    public long size() { return data.capacity(); }
    public boolean isClosed() { return closed; }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size()); }

    /** The bytes, little-endian, position 0; read-only unless write. */
    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        if (closed) throw new IllegalStateException("Buffer is closed: " + label);
        return new GpuBufferSlice.MappedView((write ? data.duplicate() : data.asReadOnlyBuffer()).order(ByteOrder.LITTLE_ENDIAN));
    }

    @Override
    public void close() {
        closed = true;
        Gpu.buffers.remove(this);
    }

    @Override
    public String toString() { return label + " (" + size() + " bytes)"; }
}
