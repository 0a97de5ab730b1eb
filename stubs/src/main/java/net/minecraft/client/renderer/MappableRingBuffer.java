// Stand-in for the game's renderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import java.util.function.Supplier;

/** Three device buffers of one size, used in turn. */
public class MappableRingBuffer implements AutoCloseable {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < 3; i++) buffers[i] = RenderSystem.getDevice().createBuffer(label, usage, size);
    }

    public GpuBuffer currentBuffer() { return buffers[current]; }
    public void rotate() { current = (current + 1) % 3; }

    @Override
    public void close() { for (GpuBuffer buffer : buffers) buffer.close(); }
}
