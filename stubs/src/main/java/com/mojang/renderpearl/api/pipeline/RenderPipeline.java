// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.*;
import net.minecraft.resources.Identifier;

/** Shaders as "namespace:path"; vertexFormat null without a vertex binding. */
public record RenderPipeline(Identifier location, String vertexShader, String fragmentShader, List<BindGroupLayout> layouts,
        VertexFormat vertexFormat, PrimitiveTopology topology, boolean cull, ColorTargetState colorTarget,
        Optional<DepthStencilState> depthStencil) {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Identifier location;
        private String vertex, fragment;
        private final List<BindGroupLayout> layouts = new ArrayList<>();
        private VertexFormat format;
        private PrimitiveTopology topology;
        private boolean cull = true;
        private ColorTargetState color;
        private Optional<DepthStencilState> depth = Optional.empty();

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withVertexShader(Identifier id) { vertex = id.getNamespace() + ":" + id.getPath(); return this; }
        public Builder withVertexShader(String path) { vertex = "minecraft:" + path; return this; }
        public Builder withFragmentShader(Identifier id) { fragment = id.getNamespace() + ":" + id.getPath(); return this; }
        public Builder withBindGroupLayout(BindGroupLayout layout) { layouts.add(layout); return this; }
        public Builder withVertexBinding(int binding, VertexFormat format) { this.format = format; return this; }
        public Builder withPrimitiveTopology(PrimitiveTopology topology) { this.topology = topology; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withColorTargetState(ColorTargetState color) { this.color = color; return this; }
        public Builder withDepthStencilState(DepthStencilState depth) { return withDepthStencilState(Optional.of(depth)); }
        public Builder withDepthStencilState(Optional<DepthStencilState> depth) { this.depth = depth; return this; }

        public RenderPipeline build() {
            return new RenderPipeline(location, vertex, fragment, List.copyOf(layouts), format, topology, cull, color, depth);
        }
    }
}
