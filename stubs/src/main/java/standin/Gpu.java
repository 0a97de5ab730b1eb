// Stand-in host's record of what the mod asks of the stand-in renderer, for tests to read.
package standin;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.*;
import java.util.*;
import org.joml.Vector4f;

public final class Gpu {
    /** Registered, and compiled (once each), in order. */
    public static final List<RenderPipeline> registered = new ArrayList<>(), compiled = new ArrayList<>();
    /** Per frame (reset clears them): render passes in the order opened, texture copies, textures written from images. */
    public static final List<Pass> passes = new ArrayList<>();
    public static final List<Copy> copies = new ArrayList<>();
    public static final List<GpuTexture> uploads = new ArrayList<>();
    /** Live (created by the device minus closed); the host's own transform and index buffers are not here. */
    public static final List<GpuBuffer> buffers = new ArrayList<>();
    public static final List<GpuTexture> textures = new ArrayList<>();
    /** Open ByteBufferBuilders. */
    public static int byteBuilders;
    /** The device's isZZeroToOne. */
    public static boolean zeroToOne;

    /** depth null without one; uniforms by name: GpuBuffer, GpuBufferSlice or GpuTextureView. */
    public record Pass(String label, GpuTextureView color, Optional<Vector4f> clearColor, GpuTextureView depth,
            OptionalDouble clearDepth, List<RenderPipeline> pipelines, Map<String, Object> uniforms,
            Map<String, GpuSampler> samplers, List<Draw> draws) {
        /** The last pipeline set, or null. */
        public RenderPipeline pipeline() { return pipelines.isEmpty() ? null : pipelines.getLast(); }
    }

    /** count: vertices, or indices when indexed; uniforms as bound at the draw. */
    public record Draw(RenderPipeline pipeline, boolean indexed, int count, int instances, GpuBufferSlice vertices,
            Map<String, Object> uniforms) {}

    public record Copy(GpuTexture source, GpuTexture destination, int mip, int x, int y, int sourceX, int sourceY,
            int width, int height) {}

    private Gpu() {}

    public static List<Pass> passes(String label) {
        return passes.stream().filter(pass -> pass.label().equals(label)).toList();
    }

    public static void reset() {
        passes.clear();
        copies.clear();
        uploads.clear();
    }
}
