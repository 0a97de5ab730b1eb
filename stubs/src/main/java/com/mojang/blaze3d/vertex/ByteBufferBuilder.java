// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import standin.Gpu;

/** Growable vertex memory, counted in Gpu.byteBuilders while open. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private int used;

    public ByteBufferBuilder(int capacity) {
        // Heap memory here; the game's builder allocates native memory and frees it on close.
        buffer = ByteBuffer.allocate(Math.max(capacity, 64)).order(ByteOrder.LITTLE_ENDIAN);
        Gpu.byteBuilders++;
    }

    /** The offset of the reserved bytes. */
    int reserve(int bytes) {
        while (used + bytes > buffer().capacity())
            buffer = ByteBuffer.allocate(buffer.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put(buffer.clear());
        used += bytes;
        return used - bytes;
    }

    ByteBuffer buffer() {
        if (buffer == null) throw new IllegalStateException("ByteBufferBuilder is closed");
        return buffer;
    }

    @Override
    public void close() {
        if (buffer != null) Gpu.byteBuilders--;
        buffer = null;
    }
}
