// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.*;
import java.util.function.Supplier;
import org.joml.Vector4f;
import standin.Gpu;

/** Records passes, copies and uploads in Gpu. One render pass may be open at a time. */
public final class CommandEncoder {
    static RenderPass open;

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clear) {
        return createRenderPass(RenderPassDescriptor.builder(label).withColorAttachment(color, clear).build());
    }

    public RenderPass createRenderPass(RenderPassDescriptor d) {
        String label = d.label.get();
        GpuTexture color = d.color == null ? null : d.color.texture(), depth = d.depth == null ? null : d.depth.texture();
        if (open != null || color == null || color.isClosed() || depth != null
                && (depth.isClosed() || depth.width != color.width || depth.height != color.height))
            throw new IllegalStateException("Pass " + label + ": another pass open, or targets missing, closed or unequal");
        Gpu.Pass pass = new Gpu.Pass(label, d.color, d.clearColor, d.depth, d.clearDepth,
                new ArrayList<>(), new HashMap<>(), new HashMap<>(), new ArrayList<>());
        Gpu.passes.add(pass);
        return open = new RenderPass(pass);
    }

    /**
     * Records the copy in Gpu.copies without moving any texels, unlike the game, which copies
     * them.
     */
    public void copyTextureToTexture(GpuTexture from, GpuTexture to, int mip, int x, int y, int fromX, int fromY, int width, int height) {
        if (open != null || from.isClosed() || to.isClosed() || from.format != to.format || Math.min(Math.min(x, y), Math.min(fromX, fromY)) < 0
                || fromX + width > from.width || fromY + height > from.height || x + width > to.width || y + height > to.height)
            throw new IllegalArgumentException("Bad copy " + from + " -> " + to);
        Gpu.copies.add(new Gpu.Copy(from, to, mip, x, y, fromX, fromY, width, height));
    }

    /**
     * Only records the texture in Gpu.uploads; no pixels are copied, whereas the game uploads the
     * image's pixels.
     */
    public void writeToTexture(GpuTexture texture, NativeImage image) {
        if (open != null || texture.isClosed() || image.getWidth() > texture.width || image.getHeight() > texture.height)
            throw new IllegalArgumentException("Bad upload to " + texture);
        Gpu.uploads.add(texture);
    }
}
