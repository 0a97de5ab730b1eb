// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.*;
import com.mojang.renderpearl.api.pipeline.*;
import com.mojang.renderpearl.api.textures.*;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import java.util.HashMap;
import standin.Gpu;

/**
 * Records into its Gpu.Pass. Refuses what a driver would: a pipeline unfit for the targets; a draw
 * with a layout's uniform unbound, of the wrong kind, closed or the target; data short of the draw.
 */
public final class RenderPass implements AutoCloseable {
    final Gpu.Pass record;
    private RenderPipeline pipeline;
    private GpuBuffer indices;
    private GpuBufferSlice vertices;

    RenderPass(Gpu.Pass record) { this.record = record; }

    public void setPipeline(RenderPipeline pipeline) {
        if (pipeline.colorTarget().format() != record.color().texture().format || pipeline.depthStencil().isPresent() && record.depth() == null)
            throw new IllegalStateException(pipeline.location() + " does not fit the targets of " + record.label());
        record.pipelines().add(this.pipeline = open(pipeline));
    }

    public void setUniform(String name, GpuBuffer buffer) { record.uniforms().put(name, open(buffer)); }
    public void setUniform(String name, GpuBufferSlice slice) { record.uniforms().put(name, open(slice)); }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        record.uniforms().put(name, open(view));
        record.samplers().put(name, sampler);
    }

    /**
     * type is ignored: drawIndexed always reads 4-byte indices, while the game also honours 16-bit
     * index types.
     */
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) { indices = open(buffer); }
    /**
     * slot is ignored; only one vertex buffer is kept, whichever slot is named.
     */
    public void setVertexBuffer(int slot, GpuBufferSlice slice) { vertices = open(slice); }

    /**
     * Nothing is rendered: the draw is only added to the pass's draws with a copy of the current
     * uniforms, and firstInstance is ignored.
     */
    public void draw(int vertexCount, int instances, int firstVertex, int firstInstance) {
        check(firstVertex + vertexCount);
        record.draws().add(new Gpu.Draw(pipeline, false, vertexCount, instances, vertices, new HashMap<>(record.uniforms())));
    }

    public void drawIndexed(int indexCount, int instances, int firstIndex, int baseVertex, int firstInstance) {
        if (indices == null || indices.isClosed() || (firstIndex + indexCount) * 4L > indices.size())
            throw new IllegalStateException("Index buffer missing, closed or short in " + record.label());
        var data = indices.map(true, false).data();
        int max = -1;
        for (int i = firstIndex; i < firstIndex + indexCount; i++) max = Math.max(max, data.getInt(i * 4));
        check(baseVertex + max + 1);
        record.draws().add(new Gpu.Draw(pipeline, true, indexCount, instances, vertices, new HashMap<>(record.uniforms())));
    }

    @Override
    public void close() { if (CommandEncoder.open == this) CommandEncoder.open = null; }

    private <T> T open(T value) {
        if (CommandEncoder.open != this) throw new IllegalStateException("Render pass is closed: " + record.label());
        return value;
    }

    private void check(int vertexCount) {
        if (open(pipeline) == null) throw new IllegalStateException("No pipeline in " + record.label());
        pipeline.layouts().forEach(layout -> layout.uniforms().forEach((name, type) -> {
            Object value = record.uniforms().get(name);
            if (!(type == UniformType.UNIFORM_BUFFER
                    ? value instanceof GpuBuffer b && !b.isClosed() || value instanceof GpuBufferSlice s && !s.buffer().isClosed()
                    : value instanceof GpuTextureView v && !v.texture().isClosed() && v.texture() != record.color().texture()))
                throw new IllegalStateException(pipeline.location() + ": uniform " + name + " unbound, closed or the target");
        }));
        VertexFormat format = pipeline.vertexFormat();
        if (format != null && (vertices == null || vertices.buffer().isClosed() || (long) vertexCount * format.getVertexSize() > vertices.length()))
            throw new IllegalStateException(pipeline.location() + ": vertex buffer missing, closed or short of " + vertexCount + " vertices");
    }
}
