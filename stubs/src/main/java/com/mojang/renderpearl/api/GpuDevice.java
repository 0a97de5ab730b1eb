// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.function.Supplier;
import standin.Gpu;

/** What it makes is live (in Gpu.buffers / Gpu.textures) until closed. */
public final class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = createBuffer(label, usage, data.remaining());
        buffer.map(false, true).data().put(data.duplicate());
        return buffer;
    }

    /**
     * usage is ignored here, while the game's buffers keep their usage flags.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        GpuBuffer buffer = new GpuBuffer(label.get(), size);
        Gpu.buffers.add(buffer);
        return buffer;
    }

    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) {
        GpuTexture texture = new GpuTexture(label, format, width, height);
        Gpu.textures.add(texture);
        return texture;
    }

    public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }

    public DeviceInfo getDeviceInfo() { return new DeviceInfo(); }

    public record DeviceInfo() {
        /** Clip depth 0..1 rather than -1..1: Gpu.zeroToOne. */
        public boolean isZZeroToOne() { return Gpu.zeroToOne; }
    }
}
