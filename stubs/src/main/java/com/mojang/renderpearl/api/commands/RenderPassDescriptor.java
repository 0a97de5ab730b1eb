// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import org.joml.Vector4f;

/** Its own builder; depth is null without a depth attachment. */
public final class RenderPassDescriptor {
    final Supplier<String> label;
    GpuTextureView color, depth;
    Optional<Vector4f> clearColor = Optional.empty();
    OptionalDouble clearDepth = OptionalDouble.empty();

    private RenderPassDescriptor(Supplier<String> label) { this.label = label; }

    public static RenderPassDescriptor builder(Supplier<String> label) { return new RenderPassDescriptor(label); }

    public RenderPassDescriptor withColorAttachment(GpuTextureView view, Optional<Vector4f> clear) {
        color = view;
        clearColor = clear;
        return this;
    }

    public RenderPassDescriptor withDepthAttachment(GpuTextureView view, OptionalDouble clear) {
        depth = view;
        clearDepth = clear;
        return this;
    }

    public RenderPassDescriptor build() { return this; }
}
