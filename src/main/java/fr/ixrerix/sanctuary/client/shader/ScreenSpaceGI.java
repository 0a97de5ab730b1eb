/*
 * Draws a screen-space indirect-light pass over the main render target on each frame the settings
 * allow it. render() copies the main color into an offscreen source texture and runs a gather pass
 * into a half-resolution float texture that samples depth and the copied color. It then composites
 * that result back into the main target, writing RGB only. The view-projection comes from the
 * matrix last passed to captureProjection, so that call has to come first. The textures and the
 * uniform ring buffer are created lazily, recreated on resize and freed by release.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;

public final class ScreenSpaceGI {
    /**
     * Shared by both pipelines; the four binding names must match the setUniform calls in render
     * and the bindings declared by the shaders.
     */
    private static final BindGroupLayout LAYOUT = BindGroupLayout.builder()
        .withUniform("GIParams", UniformType.UNIFORM_BUFFER)
        .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
        .withUniform("SceneColor", UniformType.COMBINED_IMAGE_SAMPLER)
        .withUniform("IndirectLight", UniformType.COMBINED_IMAGE_SAMPLER)
        .build();
    // Write mask: the composite pass writes RGB only (7), the gather pass all channels (15).
    private static RenderPipeline pipeline(String name, boolean composite) {
        // Composite blend ONE/ZERO on color makes the source replace the destination, while
        // ZERO/ONE on alpha keeps the destination alpha. Each format must equal its target's
        // format: RGBA8 for the main target and RGBA16_FLOAT for the indirect target. Neither
        // pipeline has depth or stencil state.
        return RenderPipelines.register(RenderPipeline.builder().withLocation(Identifier.parse("sanctuary:pipeline/" + name))
            .withVertexShader("core/screenquad").withFragmentShader(Identifier.parse("sanctuary:core/" + name))
            .withBindGroupLayout(LAYOUT).withPrimitiveTopology(PrimitiveTopology.TRIANGLES).withCull(false).withColorTargetState(new ColorTargetState(composite
            ? Optional.of(new BlendFunction(BlendFactor.ONE, BlendFactor.ZERO,
            BlendFactor.ZERO, BlendFactor.ONE)) : Optional.empty(),
            composite ? GpuFormat.RGBA8_UNORM : GpuFormat.RGBA16_FLOAT,
            composite ? 7 : 15)).withDepthStencilState(Optional.empty()).build());
    }
    /**
     * Built at class initialisation; LAYOUT is declared above, so it is already set when
     * pipeline() reads it.
     */
    private static final RenderPipeline GATHER = pipeline("ssgi_gather", false), APPLY = pipeline("ssgi_apply", true);
    /**
     * Identity until captureProjection is first called; render reads whatever was captured last.
     */
    private static final Matrix4f projection = new Matrix4f();
    /**
     * Both are allocated and freed together, so allocated() only has to test source.
     */
    private static TextureTarget source, indirect;
    private static MappableRingBuffer uniforms;
    /**
     * Reset at the start of every render call and set only after both passes are encoded.
     */
    private static boolean applied;
    /**
     * Counts successful renders; release does not reset it.
     */
    private static int frames;

    private ScreenSpaceGI() {}

    public static void captureProjection(Matrix4f matrix) {
        // Copies the values, so the caller may keep changing its own matrix.
        projection.set(matrix);
    }

    public static void render() {
        applied = false;
        var mc = Minecraft.getInstance();
        // Switching the effect off, setting intensity to zero or leaving the world frees the GPU
        // resources.
        if (!VanillaLight.active() || !VanillaLight.ssgi() || VanillaLight.ssgiIntensity() == 0 || mc.level == null) {
            release();
            return;
        }
        // These early returns keep the allocations for later frames but leave applied false.
        if (PanoramaCapture.rendering()) return;
        var camera = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        if (camera.fogType != FogType.NONE) return;
        var main = mc.gameRenderer.mainRenderTarget();
        // release also closes the uniform buffer, which is recreated just below.
        if (source == null || source.width != main.width || source.height != main.height) {
            release();
            source = new TextureTarget("Sanctuary SSGI source", main.width, main.height,
                GpuFormat.RGBA8_UNORM, null);
            // Half size, rounded up: width 1921 gives (1922) >> 1 = 961. The addition binds before
            // the shift, and max keeps a zero width at 1.
            indirect = new TextureTarget("Sanctuary SSGI indirect", Math.max(1, main.width + 1 >> 1),
                Math.max(1, main.height + 1 >> 1), GpuFormat.RGBA16_FLOAT, null);
        }
        // 176 bytes is exactly the std140 block written below: two mat4 of 64 bytes each plus
        // three vec4 of 16 bytes each.
        if (uniforms == null) uniforms = new MappableRingBuffer(() -> "Sanctuary SSGI", 130, 176);

        // Captured projection times the camera's view rotation; the inverse is written as well.
        var viewProjection = new Matrix4f(projection).mul(camera.viewRotationMatrix);
        var fog = camera.fogData;
        // Advances to the next buffer in the ring; currentBuffer is then the one both mapped here
        // and bound to both passes.
        uniforms.rotate();
        try (var mapped = uniforms.currentBuffer().map(false, true)) {
            // Order must match the GIParams block: inverse VP, VP, then intensity as a 0–1
            // fraction (35 gives 0.35), 1 or 0 for a zero-to-one depth range, then the fog
            // distances and the fog color alpha.
            Std140Builder.intoBuffer(mapped.data()).putMat4f(new Matrix4f(viewProjection).invert())
                .putMat4f(viewProjection)
                .putVec4(VanillaLight.ssgiIntensity() / 100f,
                    RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1f : 0f, 2.5f, 32f)
                .putVec4(fog.renderDistanceStart, fog.renderDistanceEnd, fog.environmentalStart,
                    fog.environmentalEnd).putVec4(fog.color.w, 0f, 0f, 0f);
        }

        var encoder = RenderSystem.getDevice().createCommandEncoder();
        // The composite pass writes into main, so it reads the scene color from this copy instead.
        encoder.copyTextureToTexture(main.getColorTexture(), source.getColorTexture(), 0, 0, 0, 0, 0,
            main.width, main.height);
        var nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        try (var pass = encoder.createRenderPass(() -> "Sanctuary SSGI gather",
            indirect.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(GATHER));
            pass.setUniform("GIParams", uniforms.currentBuffer());
            // Gather renders into indirect, so the source copy takes the IndirectLight slot that
            // the layout declares.
            pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            pass.setUniform("SceneColor", source.getColorTextureView(), nearest);
            pass.setUniform("IndirectLight", source.getColorTextureView(), nearest);
            // Three vertices for the screen-covering triangle of the screenquad vertex shader.
            pass.draw(3, 1, 0, 0);
        }
        try (var pass = encoder.createRenderPass(() -> "Sanctuary SSGI composite",
            main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            pass.setUniform("GIParams", uniforms.currentBuffer());
            pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            pass.setUniform("SceneColor", source.getColorTextureView(), nearest);
            // Composite reads the gathered half-resolution light and writes RGB into main.
            pass.setUniform("IndirectLight", indirect.getColorTextureView(), nearest);
            pass.draw(3, 1, 0, 0);
        }
        applied = true;
        frames++;
    }

    /**
     * Can be called repeatedly; the null checks make later calls do nothing.
     */
    public static void release() {
        if (source != null) {
            source.destroyBuffers();
            indirect.destroyBuffers();
            indirect = null;
            source = null;
        }
        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }
        applied = false;
    }

    static boolean applied() { return applied; }
    static boolean allocated() { return source != null; }
    static int renderedFrames() { return frames; }
}
