// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import org.joml.Vector4f;

public record RenderPassDescriptor(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor,
        GpuTextureView depth, OptionalDouble clearDepth) {
    public static Builder builder(Supplier<String> label) { return new Builder(label); }

    public static final class Builder {
        private RenderPassDescriptor d;

        private Builder(Supplier<String> label) { d = new RenderPassDescriptor(label, null, Optional.empty(), null, OptionalDouble.empty()); }

        public Builder withColorAttachment(GpuTextureView view, Optional<Vector4f> clear) {
            d = new RenderPassDescriptor(d.label, view, clear, d.depth, d.clearDepth);
            return this;
        }

        public Builder withDepthAttachment(GpuTextureView view, OptionalDouble clear) {
            d = new RenderPassDescriptor(d.label, d.color, d.clearColor, view, clear);
            return this;
        }

        public RenderPassDescriptor build() { return d; }
    }
}
