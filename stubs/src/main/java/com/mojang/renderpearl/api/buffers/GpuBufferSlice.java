// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    /** data(): the buffer's own bytes. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {}
    }
}
