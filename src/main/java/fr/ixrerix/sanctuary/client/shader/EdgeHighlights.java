/*
 * Draws a full-screen edge highlight pass over the world after it is rendered, using the world
 * depth buffer and the camera transforms. Another part of the renderer must call captureProjection
 * before render each frame, because render combines that stored projection with the camera's view
 * rotation. render packs matrices, camera offset, fog and strength settings into a rotating
 * uniform buffer and then draws one blended triangle onto the main target. The uniform buffer is
 * created on first use and released when the effect is switched off, on disconnect or when the
 * client stops. The applied flag and frame counter let other classes in this package check what
 * happened.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.util.Optional;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;

public final class EdgeHighlights {
    /**
     * With source factor DST_COLOR and destination factor ONE, the written colour is dst*src + dst
     * = dst*(1+src), so the shader output brightens the scene multiplicatively and a zero output
     * leaves it as it is. The alpha factors ZERO and ONE keep the destination alpha.
     */
    private static final RenderPipeline APPLY = RenderPipelines.register(RenderPipeline.builder()
            .withLocation(Identifier.parse("sanctuary:pipeline/edge_highlights"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.parse("sanctuary:core/edge_highlights"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("EdgeHighlights", UniformType.UNIFORM_BUFFER)
                    .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                    .build())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withCull(false)
            .withColorTargetState(new ColorTargetState(
                    Optional.of(new BlendFunction(
                            BlendFactor.DST_COLOR,
                            BlendFactor.ONE,
                            BlendFactor.ZERO,
                            BlendFactor.ONE)),
                    GpuFormat.RGBA8_UNORM,
                    7))
            .withDepthStencilState(Optional.empty())
            .build());
    /**
     * Shared across frames and overwritten in place by captureProjection; until the first capture
     * it holds the identity matrix.
     */
    private static final Matrix4f projection = new Matrix4f();
    private static MappableRingBuffer uniforms;
    /**
     * Reset at the start of every render call, so it reports whether the pass was drawn in the
     * most recent frame only.
     */
    private static boolean applied;
    private static int renderedFrames;

    private EdgeHighlights() {
    }

    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> release());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> release());
    }

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
    }

    public static void render() {
        applied = false;
        Minecraft client = Minecraft.getInstance();
        // Switching the effect off, setting intensity to zero or leaving the world frees the GPU
        // buffer. The panorama and fog exits below only skip the frame and keep it.
        if (!VanillaLight.active() || !VanillaLight.edgeHighlights() || VanillaLight.edgeIntensity() == 0 || client.level == null) {
            release();
            return;
        }
        if (PanoramaCapture.rendering()) {
            return;
        }
        CameraRenderState camera = client.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        // Any fog type other than NONE, such as being inside a fluid, skips the pass for that
        // frame.
        if (camera.fogType != FogType.NONE) {
            return;
        }
        if (uniforms == null) {
            // The uniform block written below takes 176 bytes: two 64-byte matrices plus three
            // 16-byte vec4 values.
            uniforms = new MappableRingBuffer(() -> "Sanctuary edge highlights", 130, 176);
        }
        // The inverse lets the shader rebuild positions from sampled depth, and the forward matrix
        // lets it project them back to the screen.
        Matrix4f viewProjection = new Matrix4f(projection).mul(camera.viewRotationMatrix);
        Matrix4f inverse = new Matrix4f(viewProjection).invert();
        FogData fog = camera.fogData;
        // Rotating before mapping writes this frame's values into the next slot of the ring, not
        // into the one the previous frame's draw used.
        uniforms.rotate();
        try (GpuBufferSlice.MappedView mapped = uniforms.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverse)
                    .putMat4f(viewProjection)
                    .putVec4(
                            (float) (camera.pos.x - Math.floor(camera.pos.x)),
                            (float) (camera.pos.y - Math.floor(camera.pos.y)),
                            (float) (camera.pos.z - Math.floor(camera.pos.z)),
                            16.0F)
                    .putVec4(
                            VanillaLight.edgeIntensity() * 0.004F,
                            RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1.0F : 0.0F,
                            fog.renderDistanceStart,
                            fog.renderDistanceEnd)
                    .putVec4(fog.environmentalStart, fog.environmentalEnd, fog.color.w, VanillaLight.edgeDistance());
        }
        RenderTarget main = client.gameRenderer.mainRenderTarget();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The pass targets only the colour texture with no depth attachment, so depth is read as a
        // sampled texture with nearest filtering and clamped edges.
        try (RenderPass pass = encoder.createRenderPass(() -> "Sanctuary edge highlights", main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            pass.setUniform("EdgeHighlights", uniforms.currentBuffer());
            pass.setUniform("WorldDepth", main.getDepthTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            // Three vertices and one instance draw a single triangle that covers the screen for
            // the screenquad vertex shader.
            pass.draw(3, 1, 0, 0);
        }
        renderedFrames++;
        applied = true;
    }

    /**
     * Can be called more than once: it does nothing further when the buffer is already gone, and
     * it always clears the applied flag.
     */
    public static void release() {
        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }
        applied = false;
    }

    static boolean applied() {
        return applied;
    }

    static boolean allocated() {
        return uniforms != null;
    }

    static int renderedFrames() {
        return renderedFrames;
    }
}
