// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes each vertex in its format's bytes (floats; RGBA bytes for colour). Values the format has
 * no attribute for are dropped; a vertex missing one of the format's attributes is refused.
 */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder memory;
    private final PrimitiveTopology mode;
    private final VertexFormat format;
    private final Map<String, Slot> slots = new HashMap<>();
    private final int size;
    private int start = -1, vertex = -1, vertices, set;

    public BufferBuilder(ByteBufferBuilder memory, PrimitiveTopology mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
        format.attributes().forEach((name, type) -> slots.put(name, new Slot(format.offset(name), slots.size(), type)));
        this.size = format.getVertexSize();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        endVertex();
        vertex = memory.reserve(size);
        if (start < 0) start = vertex;
        vertices++;
        set = 0;
        return put("Position", x, y, z);
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return put("Color", (argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f);
    }

    @Override public VertexConsumer setUv(float u, float v) { return put("UV0", u, v); }
    @Override public VertexConsumer setUv3(float u, float v) { return put("UV3", u, v); }
    @Override public VertexConsumer setOverlay(int overlay) { return put("UV1", overlay & 0xffff, overlay >>> 16); }
    @Override public VertexConsumer setLight(int light) { return put("UV2", light & 0xffff, light >>> 16); }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return put("Normal", x, y, z, 0); }

    public MeshData buildOrThrow() {
        endVertex();
        if (vertices == 0 || mode == PrimitiveTopology.QUADS && vertices % 4 != 0)
            throw new IllegalStateException(vertices + " vertices do not make whole " + mode);
        vertex = -2;
        return new MeshData(memory, start, start + vertices * size,
                new MeshData.DrawState(format, vertices, mode == PrimitiveTopology.QUADS ? vertices / 4 * 6 : vertices, mode));
    }

    private void endVertex() {
        if (vertex == -2) throw new IllegalStateException("BufferBuilder already built");
        if (vertices > 0 && set != (1 << slots.size()) - 1)
            throw new IllegalStateException("A vertex misses some of " + format);
    }

    private VertexConsumer put(String name, float... values) {
        if (vertex < 0) throw new IllegalStateException("No vertex started");
        Slot slot = slots.get(name);
        if (slot == null) return this;
        set |= 1 << slot.bit;
        GpuFormat type = slot.type;
        int at = vertex + slot.offset;
        var out = memory.buffer();
        for (int i = 0; i < values.length; i++) {
            switch (type) {
                case RGB32_FLOAT, RG32_FLOAT -> { if (i < type.bytes / 4) out.putFloat(at + 4 * i, values[i]); }
                case RGBA8_UNORM -> out.put(at + i, (byte) Math.round(values[i] * 255));
                // Only float and RGBA8 attribute formats are written here and any other format
                // throws, though the game's builder also writes its short and byte formats.
                default -> throw new IllegalStateException("Vertex attribute format " + type);
            }
        }
        return this;
    }

    private record Slot(int offset, int bit, GpuFormat type) {}
}
