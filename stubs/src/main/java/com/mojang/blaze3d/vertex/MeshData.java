// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Vertices in their ByteBufferBuilder's memory: gone when it closes. */
public class MeshData implements AutoCloseable {
    private final ByteBufferBuilder memory;
    private final int start, end;
    private final DrawState drawState;
    private boolean closed;

    MeshData(ByteBufferBuilder memory, int start, int end, DrawState drawState) {
        this.memory = memory;
        this.start = start;
        this.end = end;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        if (closed) throw new IllegalStateException("MeshData is closed");
        return memory.buffer().duplicate().limit(end).position(start).order(ByteOrder.LITTLE_ENDIAN);
    }

    public DrawState drawState() { return drawState; }

    @Override
    public void close() { closed = true; }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology mode) {}
}
