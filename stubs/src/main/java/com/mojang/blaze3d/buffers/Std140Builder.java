// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.joml.Matrix4fc;

/** std140: mat4 64 bytes column-major, vec4 16 bytes, both on 16-byte boundaries. */
public final class Std140Builder {
    private final ByteBuffer buffer;
    private int at;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
        at = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) { return new Std140Builder(buffer); }

    public Std140Builder putMat4f(Matrix4fc matrix) {
        int i = next(64);
        float[] values = matrix.get(new float[16]);
        for (int k = 0; k < 16; k++) buffer.putFloat(i + 4 * k, values[k]);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        int i = next(16);
        buffer.putFloat(i, x).putFloat(i + 4, y).putFloat(i + 8, z).putFloat(i + 12, w);
        return this;
    }

    private int next(int size) {
        int i = (at + 15) & -16;
        if (i + size > buffer.limit()) throw new IndexOutOfBoundsException("std140 write past " + buffer.limit() + " bytes");
        at = i + size;
        return i;
    }
}
