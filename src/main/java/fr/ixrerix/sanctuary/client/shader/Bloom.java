/*
 * Draws a bloom effect for emissive blocks once per frame. Emitter meshes from a terrain cache are
 * drawn into a full-resolution emission target, checked against the scene depth texture, and
 * combined onto the main target in two ways: the emissive cores are blended at full size, and a
 * halo is made by downsampling to one eighth, blurring horizontally and then vertically, and
 * blending the result back. All state is static: render targets and uniform ring buffers are
 * created lazily, rebuilt when the window size changes, and freed by release. render uses whatever
 * matrix was last passed to captureProjection, and dirtyBlock and dirtyChunk queue mesh rebuilds
 * in the shared terrain cache.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/// Emissive block bloom.
public final class Bloom {
    /// Renders the visible emitters into the emission target, then composites
    /// the halo and the emissive cores onto the main target.
    public static void render() {
        // Cleared first so that every early return reports no bloom this frame; it is set back to
        // true only after all passes are recorded.
        applied = false;
        var minecraft = Minecraft.getInstance();
        var halo = VanillaLight.bloom() && VanillaLight.bloomIntensity() > 0;
        var cores = VanillaLight.oreEmission() && VanillaLight.oreIntensity() > 0;
        // Turning the feature off, or having no level, frees every GPU resource, including the
        // terrain meshes.
        if (!VanillaLight.active() || (!halo && !cores) || minecraft.level == null) {
            release();
            return;
        }
        // During panorama capture the pass is skipped, but the resources are kept for the frames
        // that follow.
        if (PanoramaCapture.rendering()) return;

        var state = minecraft.gameRenderer.gameRenderState().levelRenderState;
        var camera = state.cameraRenderState;
        // Skipped while the camera is inside a fog medium.
        if (camera.fogType != FogType.NONE) return;
        var main = minecraft.gameRenderer.mainRenderTarget();
        // A size change also drops the halo targets through targetsClose, so the small==null check
        // below rebuilds them at the new size.
        if (emission == null || emission.width != main.width || emission.height != main.height) {
            targetsClose();
            emission = target("emission", main.width, main.height);
        }
        // 144 bytes holds one mat4 (64) plus five vec4s (80), which is the std140 layout written
        // below.
        if (scene == null) scene = uniforms("bloom scene", 144);
        if (halo) {
            if (small == null) {
                // The halo runs at one eighth of the resolution, clamped to at least 1: 1920x1080
                // gives 240x135, and a width of 5 gives 0, clamped to 1.
                small = target("bloom low", Math.max(1, main.width / 8), Math.max(1, main.height / 8));
                ping = target("bloom ping", small.width, small.height);
            }
            if (horizontal == null) {
                horizontal = uniforms("bloom horizontal", 16);
                vertical = uniforms("bloom vertical", 16);
            }
        } else haloClose();

        // The sections whose emissive meshes are ready this frame; their order is also the order
        // of the transforms list built below.
        var ready = TERRAIN.update();
        var atlas = TERRAIN.materials.atlas();
        // The view part is only the camera rotation, because each section is moved by its own
        // camera-relative offset further down.
        var viewProjection = new Matrix4f(projection).mul(camera.viewRotationMatrix);
        var inverse = new Matrix4f(viewProjection).invert();
        var sun = PixelShadows.sunDirection(state.skyRenderState.sunAngle);
        var moon = PixelShadows.sunDirection(state.skyRenderState.moonAngle);
        // Sun and moon light count only under the overworld skybox and are scaled by
        // rainBrightness; the moon gets 35% of that.
        var celestial = state.skyRenderState.skybox == DimensionType.Skybox.OVERWORLD
            ? state.skyRenderState.rainBrightness : 0;
        var fog = camera.fogData;
        scene.rotate();
        try (var data = scene.currentBuffer().map(false, true)) {
            // Ore intensity is a percentage mapped to 0..1, so 100 becomes 1. The depth-range flag
            // is 1 when clip depth runs from zero to one. Bloom intensity is divided by 50, so 50
            // becomes 1 and 100 becomes 2.
            Std140Builder.intoBuffer(data.data()).putMat4f(inverse)
                .putVec4(VanillaLight.oreEmission() ? VanillaLight.oreIntensity() / 100f : 0,
                    RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1 : 0,
                    VanillaLight.bloomIntensity() / 50f, 0)
                .putVec4(sun.x, sun.y, sun.z, celestial)
                .putVec4(moon.x, moon.y, moon.z, celestial * 0.35f)
                .putVec4(fog.renderDistanceStart, fog.renderDistanceEnd,
                    fog.environmentalStart, fog.environmentalEnd)
                .putVec4(fog.color.w, 0, 0, 0);
        }
        if (halo) {
            // The radius is turned into a step in texels: bloomRadius 100 gives 0.25+0.75=1.0, and
            // on a 240-wide target that is 1/240 along u.
            var radius = 0.25f + VanillaLight.bloomRadius() * 0.0075f;
            horizontal.rotate();
            try (var data = horizontal.currentBuffer().map(false, true)) {
                Std140Builder.intoBuffer(data.data()).putVec4(radius / small.width, 0, 0, 0);
            }
            vertical.rotate();
            try (var data = vertical.currentBuffer().map(false, true)) {
                Std140Builder.intoBuffer(data.data()).putVec4(0, radius / small.height, 0, 0);
            }
        }

        // Each offset is subtracted in double before the cast to float, which keeps vertex
        // precision far from the world origin. indexCount takes the largest section so one shared
        // quad index buffer covers every draw.
        var transforms = new ArrayList<GpuBufferSlice>(ready.size());
        var indexCount = 0;
        for (var section : ready) {
            var origin = section.origin();
            var offset = new Vector3f((float) (origin.getX() - camera.pos.x),
                (float) (origin.getY() - camera.pos.y), (float) (origin.getZ() - camera.pos.z));
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(
                new Matrix4f(viewProjection).translate(offset), new Vector4f(1, 1, 1, 1), offset, new Matrix4f()));
            indexCount = Math.max(indexCount, section.indices());
        }
        var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        indices.requestIndexCount(indexCount);
        var nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // SKY has no blend and writes all four channels, so its output replaces the old emission
        // contents. Without the halo, an empty pass with a clear colour resets emission to
        // transparent black.
        if (halo) screen(SKY, emission.getColorTextureView(), main.getColorTextureView(), true, null);
        else {
            var clear = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Sanctuary clear emission", emission.getColorTextureView(), Optional.of(new Vector4f(0, 0, 0, 0)));
            if (clear != null) clear.close();
        }
        // With no atlas or no ready sections, the emission target keeps only what the sky or clear
        // pass wrote.
        if (atlas != null && !ready.isEmpty()) {
            try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Sanctuary visible emitters", emission.getColorTextureView(), Optional.empty())) {
                pass.setPipeline(RenderSystem.getCompiledPipeline(EMITTERS));
                pass.setUniform("BloomScene", scene.currentBuffer());
                // The emitters pipeline has no depth attachment, so the scene depth is bound as a
                // texture for the shader instead.
                pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
                pass.setUniform("BlockAtlas", minecraft.getTextureManager()
                    .getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView(), nearest);
                pass.setUniform("EmissionMasks", atlas.getTextureView(), nearest);
                pass.setIndexBuffer(indices.getBuffer(), indices.type());
                for (var i = 0; i < ready.size(); i++) {
                    var section = ready.get(i);
                    // Index i lines up with the transform that the loop above wrote for the same
                    // section.
                    pass.setUniform("DynamicTransforms", transforms.get(i));
                    pass.setVertexBuffer(0, section.vertices().slice());
                    pass.drawIndexed(section.indices(), 1, 0, 0, 0);
                }
            }
        }
        if (halo) {
            // Emission goes down into small, small is blurred into ping, and ping is blurred back
            // into small, so small holds the finished halo.
            screen(DOWNSAMPLE, small.getColorTextureView(), emission.getColorTextureView(), false, null);
            screen(BLUR, ping.getColorTextureView(), small.getColorTextureView(), false, horizontal);
            screen(BLUR, small.getColorTextureView(), ping.getColorTextureView(), false, vertical);
        }
        if (cores) screen(CORE, main.getColorTextureView(), emission.getColorTextureView(), false, null);
        if (halo) screen(APPLY, main.getColorTextureView(), small.getColorTextureView(), true, null);
        applied = true;
        // frames counts only calls that reached the end; early returns do not count.
        frames++;
    }

    /**
     * Draws a full-screen triangle from three vertices with no vertex buffer. CORE and SKY read
     * inputs of the same size, so they sample NEAREST; the resampling passes sample LINEAR.
     */
    private static void screen(
        RenderPipeline pipeline, GpuTextureView output, GpuTextureView input, boolean useScene,
        MappableRingBuffer blur
    ) {
        try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
            () -> "Sanctuary bloom", output, Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            pass.setUniform("InputTexture", input, RenderSystem.getSamplerCache()
                .getClampToEdge(pipeline == CORE || pipeline == SKY ? FilterMode.NEAREST : FilterMode.LINEAR));
            if (useScene) {
                pass.setUniform("BloomScene", scene.currentBuffer());
                pass.setUniform("WorldDepth", Minecraft.getInstance().gameRenderer.mainRenderTarget().getDepthTextureView(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            }
            if (blur != null) pass.setUniform("BlurParams", blur.currentBuffer());
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * emission is RGBA8 and the halo targets are RGBA16F, matching the colour formats chosen for
     * their pipelines below.
     */
    private static TextureTarget target(String name, int width, int height) {
        return new TextureTarget("Sanctuary " + name, width, height,
            name.equals("emission") ? GpuFormat.RGBA8_UNORM : GpuFormat.RGBA16_FLOAT, null);
    }

    private static MappableRingBuffer uniforms(String name, int size) {
        return new MappableRingBuffer(() -> "Sanctuary " + name, 130, size);
    }

    /**
     * small and ping are always created together, and so are horizontal and vertical, so one null
     * check is enough for each pair.
     */
    private static void haloClose() {
        if (small != null) {
            small.destroyBuffers();
            ping.destroyBuffers();
            small = ping = null;
        }
        if (horizontal != null) {
            horizontal.close();
            vertical.close();
            horizontal = vertical = null;
        }
    }

    /**
     * Halo targets are freed with emission because their size is derived from the same main
     * target.
     */
    private static void targetsClose() {
        haloClose();
        if (emission != null) {
            emission.destroyBuffers();
            emission = null;
        }
    }

    /// Releases every GPU resource created by the bloom pass.
    public static void release() {
        TERRAIN.close();
        targetsClose();
        if (scene != null) { scene.close(); scene = null; }
        applied = false;
    }

    private static Identifier id(String path) {
        return Identifier.parse("sanctuary:" + path);
    }

    /// Stores the projection matrix used by the next bloom pass.
    ///
    /// @param projection projection matrix
    public static void captureProjection(Matrix4f projection) { Bloom.projection.set(projection); }
    /// Marks the emissive mesh containing a changed block for rebuild.
    public static void dirtyBlock(BlockPos pos) {
        TERRAIN.dirty(pos);
    }
    /// Marks the emissive meshes of a chunk column for rebuild.
    public static void dirtyChunk(int chunkX, int chunkZ) { TERRAIN.dirtyChunk(chunkX, chunkZ); }

    /**
     * Package-private status queries: whether halo or emission resources exist, whether the last
     * render finished, whether terrain meshes have settled, and the frame count.
     */
    static boolean haloAllocated() {
        return small != null || horizontal != null;
    }

    static boolean applied() {
        return applied;
    }
    static boolean allocated() {
        return emission != null;
    }
    static boolean ready() {
        return TERRAIN.settled();
    }
    static int renderedFrames() {
        return frames;
    }
    static TextureTarget emissionTarget() {
        return emission;
    }

    private Bloom() {}
    /**
     * This is shared by the emitter pipeline and by the scene-using screen pipelines; its names
     * must match the setUniform calls in render and screen.
     */
    private static final BindGroupLayout SCENE = BindGroupLayout.builder()
        .withUniform("BloomScene", UniformType.UNIFORM_BUFFER)
        .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
        .build();
    /**
     * No culling, no depth state and no blend; all channels are written in RGBA8 to match the
     * emission target.
     */
    private static final RenderPipeline EMITTERS = RenderPipelines.register(RenderPipeline.builder()
        .withLocation(id("pipeline/bloom_emitters")).withVertexShader(id("core/bloom_emitters"))
        .withFragmentShader(id("core/bloom_emitters"))
        .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS).withBindGroupLayout(SCENE)
        .withBindGroupLayout(BindGroupLayout.builder()
            .withUniform("BlockAtlas", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("EmissionMasks", UniformType.COMBINED_IMAGE_SAMPLER).build())
        .withVertexBinding(0, BloomTerrain.FORMAT).withPrimitiveTopology(PrimitiveTopology.QUADS).withCull(false)
        .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 0xf))
        .withDepthStencilState(Optional.empty()).build());
    /**
     * With no blend, all channels are written (0xf). With a blend, the mask 0x7 leaves destination
     * alpha untouched. The blur and downsample passes output RGBA16F to match small and ping; the
     * rest output RGBA8.
     */
    private static RenderPipeline screen(
        String shader, BlendFunction blend, boolean scene, boolean blur
    ) {
        var layout = BindGroupLayout.builder().withUniform("InputTexture", UniformType.COMBINED_IMAGE_SAMPLER);
        if (blur) layout.withUniform("BlurParams", UniformType.UNIFORM_BUFFER);
        var pipeline = RenderPipeline.builder()
            .withLocation(id("pipeline/" + shader)).withVertexShader("core/screenquad")
            .withFragmentShader(id("core/" + shader)).withBindGroupLayout(layout.build());
        if (scene) pipeline.withBindGroupLayout(SCENE);
        return RenderPipelines.register(pipeline.withPrimitiveTopology(PrimitiveTopology.TRIANGLES).withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.ofNullable(blend),
                shader.equals("bloom_blur") || shader.equals("bloom_downsample") ? GpuFormat.RGBA16_FLOAT : GpuFormat.RGBA8_UNORM,
                blend == null ? 0xf : 0x7))
            .withDepthStencilState(Optional.empty()).build());
    }
    /**
     * These must stay below SCENE: static initializers run in order, and screen reads SCENE when
     * scene is true.
     */
    private static final RenderPipeline SKY = screen("bloom_sky", null, true, false);
    private static final RenderPipeline DOWNSAMPLE = screen("bloom_downsample", null, false, false);
    private static final RenderPipeline BLUR = screen("bloom_blur", null, false, true);
    /**
     * ONE, ONE_MINUS_SRC_ALPHA is a premultiplied-alpha "over" composite of the cores onto the
     * main image.
     */
    private static final RenderPipeline CORE = screen("bloom_core",
        new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ZERO, BlendFactor.ONE),
        false, false);
    /**
     * ONE, ONE_MINUS_SRC_COLOR is a screen blend: a halo value h on a pixel c gives h+c(1-h),
     * which never goes above 1 for inputs in 0..1.
     */
    private static final RenderPipeline APPLY = screen("bloom_apply",
        new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_COLOR, BlendFactor.ZERO, BlendFactor.ONE), true, false);

    private static final BloomTerrain TERRAIN = new BloomTerrain();
    /**
     * This is identity until captureProjection first runs, and render reads it on every frame.
     */
    private static final Matrix4f projection = new Matrix4f();
    private static TextureTarget emission, small, ping;
    private static MappableRingBuffer scene, horizontal, vertical;
    private static int frames;
    private static boolean applied;
}
