// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.EnumMap;
import java.util.Map;
import org.joml.*;
import standin.Gpu;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static final Map<FilterMode, GpuSampler> SAMPLERS = new EnumMap<>(FilterMode.class);

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }
    public static DynamicUniforms getDynamicUniforms() { return new DynamicUniforms(); }
    public static SamplerCache getSamplerCache() { return new SamplerCache(); }
    /**
     * Does nothing here; the game's version throws when it is called off the render thread.
     */
    public static void assertOnRenderThread() {}

    /** Compiles once; refuses a pipeline without its assets/NS/shaders/PATH.vsh and .fsh (minecraft:core/screenquad is the game's). */
    public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        if (Gpu.compiled.contains(pipeline)) return pipeline;
        for (String source : new String[] {pipeline.vertexShader() + ".vsh", pipeline.fragmentShader() + ".fsh"}) {
            String[] id = source.split(":", 2);
            String path = "assets/" + id[0] + "/shaders/" + id[1];
            if (!source.startsWith("minecraft:core/screenquad.") && RenderSystem.class.getClassLoader().getResource(path) == null)
                throw new IllegalStateException("Cannot compile " + pipeline.location() + ": no " + path);
        }
        Gpu.compiled.add(pipeline);
        return pipeline;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** Indices 0, 1, 2, ... for triangles; 0 1 2 2 3 0 per four vertices for quads. */
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private GpuBuffer buffer = new GpuBuffer("Sequential indices", 0);

        private AutoStorageIndexBuffer(PrimitiveTopology topology) { this.topology = topology; }

        public void requestIndexCount(int count) {
            if (count * 4L <= buffer.size()) return;
            buffer = new GpuBuffer("Sequential " + topology + " indices", count * 4);
            var data = buffer.map(false, true).data();
            for (int i = 0; i < count; i++)
                data.putInt(i * 4, topology == PrimitiveTopology.QUADS ? i / 6 * 4 + new int[] {0, 1, 2, 2, 3, 0}[i % 6] : i);
        }

        public GpuBuffer getBuffer(int count) {
            requestIndexCount(count);
            return buffer;
        }

        public GpuBuffer getBuffer() { return buffer; }
        /**
         * Always INT here, whereas the game picks short indices when the count fits.
         */
        public VertexFormat.IndexType type() { return VertexFormat.IndexType.INT; }
    }

    public static final class DynamicUniforms {
        /** A host buffer in std140: mat4, vec4, vec3 (padded), mat4. */
        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color, Vector3fc offset, Matrix4fc texture) {
            GpuBuffer buffer = new GpuBuffer("Dynamic transforms", 160);
            Std140Builder.intoBuffer(buffer.map(false, true).data()).putMat4f(modelView)
                    .putVec4(color.x(), color.y(), color.z(), color.w()).putVec4(offset.x(), offset.y(), offset.z(), 0).putMat4f(texture);
            return buffer.slice();
        }
    }

    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) { return SAMPLERS.computeIfAbsent(filter, GpuSampler::new); }
    }
}
