// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.nio.*;

/** Vertices in their ByteBufferBuilder's memory, gone when it closes. */
public record MeshData(ByteBufferBuilder memory, int start, int end, DrawState drawState) implements AutoCloseable {
    public ByteBuffer vertexBuffer() { return memory.buffer().duplicate().limit(end).position(start).order(ByteOrder.LITTLE_ENDIAN); }

    @Override
    public void close() {}

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology mode) {}
}
