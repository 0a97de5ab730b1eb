/*
 * Redraws opaque terrain with procedural materials each frame. The main color is first copied into
 * a source target, then tracked terrain sections are drawn back over the main target. The shader
 * samples that copy, the world depth, the block atlas and a material atlas built by PbrTerrain.
 * Per-frame scene values go into a uniform ring buffer. Whether shadows are used depends on
 * PixelShadows.applied() at the moment render runs. Block, chunk and section changes mark terrain
 * for rebuild, and release frees the meshes, the copy and the buffer.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Procedural material pass for opaque terrain: redraws tracked terrain sections with a
 * material atlas over a copy of the scene, optionally sampling the pixel shadow map.
 */
public final class ProceduralPbr {
    /**
     * Seven bindings whose names must match the setUniform calls in render; every one is bound
     * each time the pass runs.
     */
    private static final com.mojang.renderpearl.api.pipeline.BindGroupLayout SCENE =
            com.mojang.renderpearl.api.pipeline.BindGroupLayout.builder()
            .withUniform("PbrScene", UniformType.UNIFORM_BUFFER)
            .withUniform("PixelShadows", UniformType.UNIFORM_BUFFER)
            .withUniform("SunDepth", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("SceneColor", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("BlockAtlas", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("MaterialAtlas", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();
    /**
     * Draws each section with the dynamic-transform group plus SCENE, from PbrTerrain.FORMAT
     * quads. There is no blending or depth test, so the output replaces the main color where quads
     * land.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder()
            .withLocation(Identifier.parse("sanctuary:pipeline/pbr"))
            .withVertexShader(Identifier.parse("sanctuary:core/pbr"))
            .withFragmentShader(Identifier.parse("sanctuary:core/pbr"))
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(SCENE)
            .withVertexBinding(0, PbrTerrain.FORMAT)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 7))
            .withDepthStencilState(Optional.empty())
            .build());
    private static final PbrTerrain TERRAIN = new PbrTerrain();
    /**
     * The last matrix given to captureProjection, combined with the camera rotation in render.
     */
    private static final Matrix4f projection = new Matrix4f();
    /**
     * A color-only copy of the main target, kept at the same width and height so that the
     * full-size copy fits.
     */
    private static TextureTarget source;
    private static MappableRingBuffer scene;
    private static boolean applied;
    private static int frames;

    private ProceduralPbr() {}

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
    }

    public static void dirtyBlock(BlockPos position) { TERRAIN.dirty(position); }
    public static void dirtyChunk(int x, int z) { TERRAIN.dirtyChunk(x, z); }
    public static void dirtySection(int x, int y, int z) { TERRAIN.dirtySection(x, y, z); }

    /**
     * Draws the material pass, provided PBR is active, a level exists and the view is the
     * overworld without fog.
     */
    public static void render() {
        applied = false;
        Minecraft minecraft = Minecraft.getInstance();
        // A disabled feature, zero intensity or a missing level frees the meshes, the copy and the
        // buffer.
        if (!VanillaLight.active() || !VanillaLight.pbr() || VanillaLight.pbrIntensity() == 0
                || minecraft.level == null) {
            release();
            return;
        }

        LevelRenderState levelState = minecraft.gameRenderer.gameRenderState().levelRenderState;
        CameraRenderState camera = levelState.cameraRenderState;
        SkyRenderState sky = levelState.skyRenderState;
        // These cases skip the frame without freeing anything, and applied stays false.
        if (PanoramaCapture.rendering() || camera.fogType != FogType.NONE
                || sky.skybox != DimensionType.Skybox.OVERWORLD) return;

        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        // The copy below spans main.width by main.height, so the source is remade whenever the
        // main size changes.
        if (source == null || source.width != main.width || source.height != main.height) {
            if (source != null) source.destroyBuffers();
            source = new TextureTarget("Sanctuary PBR source", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
        }
        if (scene == null) {
            // 192 bytes hold one mat4 (64) and eight vec4 (128), as written below.
            scene = new MappableRingBuffer(() -> "Sanctuary PBR scene", 130, 192);
        }

        List<PbrTerrain.Entry> entries = TERRAIN.update();
        DynamicTexture atlas = TERRAIN.materials.atlas();
        Matrix4f viewProjection = new Matrix4f(projection)
                .mul(camera.viewRotationMatrix);
        FogData fog = camera.fogData;
        Vector3f sun = PixelShadows.sunDirection(sky.sunAngle);
        // The sun hands over to the moon below 0.08 as in PixelShadows, but this pass does not
        // stop when the moon is low. Indirect light instead fades in from 0.04 to 0.20, so
        // sun.y=0.12 gives 0.5 without rain, and a light at or below 0.04 gives 0.
        boolean moonlight = sun.y <= 0.08f;
        if (moonlight) sun = PixelShadows.sunDirection(sky.moonAngle);
        float moon = sky.moonPhase == null ? 1f : (float) (0.5 + 0.5
                * Math.cos(sky.moonPhase.index() * Math.PI / 4.0));
        float indirect = (moonlight ? 0.12f * moon : 1f) * sky.rainBrightness
                * Math.clamp((sun.y - 0.04f) / 0.16f, 0f, 1f);
        // Read once, so the flag written to the uniforms and the bindings below agree.
        boolean receiveShadows = PixelShadows.applied();
        scene.rotate();
        try (GpuBufferSlice.MappedView view = scene.currentBuffer().map(false, true)) {
            // The second vec4 holds intensity as a fraction (50 becomes 0.5), the depth-range
            // flag, the shadow flag and 32. The four zero vec4 at the end fill the buffer to its
            // 192 bytes.
            Std140Builder.intoBuffer(view.data())
                    .putMat4f(new Matrix4f(viewProjection).invert())
                    .putVec4(sun.x, sun.y, sun.z, indirect)
                    .putVec4(VanillaLight.pbrIntensity() / 100f,
                            RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1f : 0f,
                            receiveShadows ? 1f : 0f, 32f)
                    .putVec4(fog.renderDistanceStart, fog.renderDistanceEnd,
                            fog.environmentalStart, fog.environmentalEnd)
                    .putVec4(fog.color.w, 0f, 0f, 0f)
                    .putVec4(0f, 0f, 0f, 0f)
                    .putVec4(0f, 0f, 0f, 0f)
                    .putVec4(0f, 0f, 0f, 0f)
                    .putVec4(0f, 0f, 0f, 0f);
        }

        ArrayList<GpuBufferSlice> transforms = new ArrayList<>(entries.size());
        int indices = 0;
        for (PbrTerrain.Entry entry : entries) {
            BlockPos position = entry.origin();
            // Section origin relative to the camera.
            Vector3f translate = new Vector3f(
                    (float) (position.getX() - camera.pos.x),
                    (float) (position.getY() - camera.pos.y),
                    (float) (position.getZ() - camera.pos.z));
            // Unlike the shadow pass, this transform is camera-relative, and the same offset is
            // passed as the third value.
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(
                    new Matrix4f(viewProjection).translate(translate),
                    new Vector4f(1f, 1f, 1f, 1f), translate, new Matrix4f()));
            // The shared quad index buffer is sized for the largest section.
            indices = Math.max(indices, entry.indices());
        }

        RenderSystem.AutoStorageIndexBuffer sharedIndices =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        sharedIndices.requestIndexCount(indices);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Copy the current scene so the pass can sample it while drawing into the main target.
        encoder.copyTextureToTexture(main.getColorTexture(), source.getColorTexture(), 0, 0, 0, 0, 0,
                main.width, main.height);

        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // Without a material atlas or any tracked section, no material pass is recorded, but
        // applied is still set below.
        if (atlas != null && !entries.isEmpty()) {
            try (RenderPass pass = encoder.createRenderPass(() -> "Sanctuary PBR materials",
                    main.getColorTextureView(), Optional.empty())) {
                pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
                pass.setUniform("PbrScene", scene.currentBuffer());
                pass.setUniform("PixelShadows", receiveShadows ? PixelShadows.materialUniforms() : scene.currentBuffer());
                pass.setUniform("SunDepth", receiveShadows ? PixelShadows.materialDepth()
                        : main.getDepthTextureView(), nearest);
                pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
                pass.setUniform("SceneColor", source.getColorTextureView(), nearest);
                pass.setUniform("BlockAtlas", minecraft.getTextureManager()
                        .getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView(), nearest);
                pass.setUniform("MaterialAtlas", atlas.getTextureView(), nearest);
                pass.setIndexBuffer(sharedIndices.getBuffer(), sharedIndices.type());
                for (int i = 0; i < entries.size(); i++) {
                    PbrTerrain.Entry entry = entries.get(i);
                    pass.setUniform("DynamicTransforms", transforms.get(i));
                    pass.setVertexBuffer(0, entry.vertices().slice());
                    pass.drawIndexed(entry.indices(), 1, 0, 0, 0);
                }
            }
        }
        // Marks that this frame got through the checks, even if nothing was drawn.
        applied = true;
        frames++;
    }

    /**
     * Can be called repeatedly: the copy and the buffer are null-checked, and the terrain is
     * closed each time.
     */
    public static void release() {
        TERRAIN.close();
        if (source != null) {
            source.destroyBuffers();
            source = null;
        }
        if (scene != null) {
            scene.close();
            scene = null;
        }
        applied = false;
    }

    static boolean applied() { return applied; }
    static boolean ready() { return TERRAIN.settled(); }
    /**
     * Reports whether the scene copy exists, which does not depend on applied.
     */
    static boolean allocated() { return source != null; }
    static int renderedFrames() { return frames; }
    static int materialCount() { return TERRAIN.materials.count(); }
    static int analyses() { return TERRAIN.materials.analyses(); }
}
