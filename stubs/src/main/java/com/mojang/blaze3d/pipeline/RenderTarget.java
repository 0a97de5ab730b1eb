// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A colour and a depth texture of one size; a null format means none. */
public abstract class RenderTarget {
    public int width, height;
    private final String label;
    private final GpuFormat colorFormat, depthFormat;
    private GpuTextureView color, depth;

    protected RenderTarget(String label, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        color = texture(" / Color", colorFormat);
        depth = texture(" / Depth", depthFormat);
    }

    private GpuTextureView texture(String suffix, GpuFormat format) {
        var device = RenderSystem.getDevice();
        return format == null ? null : device.createTextureView(device.createTexture(label + suffix, format, width, height));
    }

    public void destroyBuffers() {
        if (color != null) color.texture().close();
        if (depth != null) depth.texture().close();
        color = depth = null;
    }

    public GpuTexture getColorTexture() { return color == null ? null : color.texture(); }
    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}
