package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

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
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class Bloom {
    private static Identifier id(String path) {
        return Identifier.parse("sanctuary:" + path);
    }
    private static final BindGroupLayout SCENE = BindGroupLayout.builder().withUniform("BloomScene", UniformType.UNIFORM_BUFFER).withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER).build();
    private static final RenderPipeline EMITTERS = RenderPipelines.register(RenderPipeline.builder().withLocation(id("pipeline/bloom_emitters")).withVertexShader(id("core/bloom_emitters")).withFragmentShader(id("core/bloom_emitters")).withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS).withBindGroupLayout(SCENE).withBindGroupLayout(BindGroupLayout.builder().withUniform("BlockAtlas", UniformType.COMBINED_IMAGE_SAMPLER).withUniform("EmissionMasks", UniformType.COMBINED_IMAGE_SAMPLER).build()).withVertexBinding(0, BloomTerrain.FORMAT).withPrimitiveTopology(PrimitiveTopology.QUADS).withCull(false).withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.RGBA8_UNORM, 15)).withDepthStencilState(Optional.empty()).build());
    private static RenderPipeline screen(String name, BlendFunction blend, boolean scene, boolean blur) {
        BindGroupLayout.Builder layout = BindGroupLayout.builder().withUniform("InputTexture", UniformType.COMBINED_IMAGE_SAMPLER);
        if (blur) layout.withUniform("BlurParams", UniformType.UNIFORM_BUFFER);
        RenderPipeline.Builder builder = RenderPipeline.builder().withLocation(id("pipeline/" + name)).withVertexShader("core/screenquad").withFragmentShader(id("core/" + name)).withBindGroupLayout(layout.build());
        if (scene) builder.withBindGroupLayout(SCENE);
        // Blur and downsample pipelines write to RGBA16_FLOAT to match their half-float targets;
        // the rest write RGBA8_UNORM. Blended pipelines write mask 7, so destination alpha is left
        // alone; unblended ones write mask 15 and overwrite all four channels.
        return RenderPipelines.register(builder.withPrimitiveTopology(PrimitiveTopology.TRIANGLES).withCull(false).withColorTargetState(new ColorTargetState(Optional.ofNullable(blend), name.equals("bloom_blur") || name.equals("bloom_downsample") ? GpuFormat.RGBA16_FLOAT : GpuFormat.RGBA8_UNORM, blend == null ? 15 : 7)).withDepthStencilState(Optional.empty()).build());
    }
    private static final RenderPipeline SKY = screen("bloom_sky", null, true, false);
    private static final RenderPipeline DOWNSAMPLE = screen("bloom_downsample", null, false, false);
    private static final RenderPipeline BLUR = screen("bloom_blur", null, false, true);
    private static final RenderPipeline CORE = screen("bloom_core", new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ZERO, BlendFactor.ONE), false, false);
    private static final RenderPipeline APPLY = screen("bloom_apply", new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_COLOR, BlendFactor.ZERO, BlendFactor.ONE), true, false);
    private static final BloomTerrain TERRAIN = new BloomTerrain();
    private static final Matrix4f projection = new Matrix4f();
    private static TextureTarget emission, small, ping;
    private static MappableRingBuffer scene, horizontal, vertical;
    private static int frames;
    private static boolean applied;
    private Bloom() {
    }

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
    }
    public static void dirtyBlock(BlockPos pos) {
        TERRAIN.dirty(pos);
    }
    public static void dirtyChunk(int x, int z) {
        TERRAIN.dirtyChunk(x, z);
    }

    public static void render() {
        applied = false;
        Minecraft mc = Minecraft.getInstance();
        // A zero intensity or a missing level counts as off, and all GPU resources are freed
        // rather than kept idle.
        if (!VanillaLight.active() || !VanillaLight.bloom() || VanillaLight.bloomIntensity() == 0 || mc.level == null) {
            release();
            return;
        }
        // Panorama capture and non-clear fog skip the frame but keep resources. In that case
        // applied stays false, so callers see no bloom for this frame.
        if (PanoramaCapture.rendering()) return;
        LevelRenderState state = mc.gameRenderer.gameRenderState().levelRenderState;
        CameraRenderState camera = state.cameraRenderState;
        if (camera.fogType != FogType.NONE) return;
        RenderTarget main = mc.gameRenderer.mainRenderTarget();
        // The three targets are rebuilt together whenever the main target size changes. The
        // low-resolution ones are an eighth of the screen, clamped to at least 1 pixel, so a
        // 1920x1080 screen gives 240x135 and a 5x5 window gives 1x1.
        if (emission == null || emission.width != main.width || emission.height != main.height) {
            targetsClose();
            emission = target("emission", main.width, main.height);
            small = target("bloom low", Math.max(1, main.width / 8), Math.max(1, main.height / 8));
            ping = target("bloom ping", small.width, small.height);
        }
        if (scene == null) {
            // 144 bytes covers the std140 block written below: one mat4 (64) plus five vec4 (80).
            scene = uniforms("bloom scene", 144);
            horizontal = uniforms("bloom horizontal", 16);
            vertical = uniforms("bloom vertical", 16);
        }
        List<BloomTerrain.Entry> entries = TERRAIN.update();
        DynamicTexture atlas = TERRAIN.materials.atlas();
        Matrix4f vp = new Matrix4f(projection).mul(camera.viewRotationMatrix);
        Matrix4f inverse = new Matrix4f(vp).invert();
        Vector3f sun = PixelShadows.sunDirection(state.skyRenderState.sunAngle);
        Vector3f moon = PixelShadows.sunDirection(state.skyRenderState.moonAngle);
        // Sky light only contributes in overworld-style skies; rain brightness scales it, and the
        // moon gets 35% of it.
        float celestial = state.skyRenderState.skybox == DimensionType.Skybox.OVERWORLD ? state.skyRenderState.rainBrightness : 0.0F;
        FogData fog = camera.fogData;
        scene.rotate();
        try (GpuBufferSlice.MappedView mapped = scene.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverse)
                    .putVec4(VanillaLight.oreEmission() ? VanillaLight.oreIntensity() / 100.0F : 0.0F,
                            RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1.0F : 0.0F,
                            VanillaLight.bloomIntensity() / 50.0F, 0.0F)
                    .putVec4(sun.x, sun.y, sun.z, celestial)
                    .putVec4(moon.x, moon.y, moon.z, celestial * 0.35F)
                    .putVec4(fog.renderDistanceStart, fog.renderDistanceEnd, fog.environmentalStart, fog.environmentalEnd)
                    .putVec4(fog.color.w, 0.0F, 0.0F, 0.0F);
        }
        // Blur step in low-resolution texels. Radius 0 gives 0.25 and radius 100 gives 1.0,
        // divided by the target size so the shader receives it in UV units.
        float radius = 0.25F + VanillaLight.bloomRadius() * 0.0075F;
        horizontal.rotate();
        try (GpuBufferSlice.MappedView mapped = horizontal.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data()).putVec4(radius / small.width, 0.0F, 0.0F, 0.0F);
        }
        vertical.rotate();
        try (GpuBufferSlice.MappedView mapped = vertical.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data()).putVec4(0.0F, radius / small.height, 0.0F, 0.0F);
        }
        ArrayList<GpuBufferSlice> transforms = new ArrayList<>(entries.size());
        int max = 0;
        for (BloomTerrain.Entry entry : entries) {
            BlockPos pos = entry.origin();
            // Offsets are camera-relative and computed in double before the cast to float, which
            // keeps precision far from the world origin.
            Vector3f offset = new Vector3f((float) (pos.getX() - camera.pos.x), (float) (pos.getY() - camera.pos.y), (float) (pos.getZ() - camera.pos.z));
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(vp).translate(offset), new Vector4f(1.0F, 1.0F, 1.0F, 1.0F), offset, new Matrix4f()));
            max = Math.max(max, entry.indices());
        }
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // One shared sequential quad index buffer serves every entry, so it must hold enough
        // indices for the largest entry.
        indices.requestIndexCount(max);
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // The sky pass writes into emission unblended, which both clears the target and seeds it
        // with the sky glow before emitters are drawn on top.
        screen(SKY, emission.getColorTextureView(), main.getColorTextureView(), true, null);
        if (atlas != null && !entries.isEmpty()) {
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Sanctuary visible emitters",
                    emission.getColorTextureView(), Optional.empty())) {
                pass.setPipeline(RenderSystem.getCompiledPipeline(EMITTERS));
                pass.setUniform("BloomScene", scene.currentBuffer());
                pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
                pass.setUniform("BlockAtlas", mc.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).getTextureView(), nearest);
                pass.setUniform("EmissionMasks", atlas.getTextureView(), nearest);
                pass.setIndexBuffer(indices.getBuffer(), indices.type());
                for (int i = 0; i < entries.size(); i++) {
                    BloomTerrain.Entry entry = entries.get(i);
                    pass.setUniform("DynamicTransforms", transforms.get(i));
                    pass.setVertexBuffer(0, entry.vertices().slice());
                    pass.drawIndexed(entry.indices(), 1, 0, 0, 0);
                }
            }
        }
        // The order matters. Downsample to small, blur horizontally into ping, then vertically
        // back into small. Next, composite the sharp emission onto main, then add the blurred
        // small. APPLY reads small, so it must run after both blur passes.
        screen(DOWNSAMPLE, small.getColorTextureView(), emission.getColorTextureView(), false, null);
        screen(BLUR, ping.getColorTextureView(), small.getColorTextureView(), false, horizontal);
        screen(BLUR, small.getColorTextureView(), ping.getColorTextureView(), false, vertical);
        screen(CORE, main.getColorTextureView(), emission.getColorTextureView(), false, null);
        screen(APPLY, main.getColorTextureView(), small.getColorTextureView(), true, null);
        applied = true;
        frames++;
    }
    private static void screen(RenderPipeline pipeline, GpuTextureView output, GpuTextureView input, boolean useScene, MappableRingBuffer blur) {
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Sanctuary bloom", output, Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            // Core and sky sample at matching resolution and use nearest filtering. Other passes
            // resample across sizes and need linear filtering.
            pass.setUniform("InputTexture", input, RenderSystem.getSamplerCache().getClampToEdge(pipeline == CORE || pipeline == SKY ? FilterMode.NEAREST : FilterMode.LINEAR));
            if (useScene) {
                pass.setUniform("BloomScene", scene.currentBuffer());
                pass.setUniform("WorldDepth", Minecraft.getInstance().gameRenderer.mainRenderTarget().getDepthTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            }
            if (blur != null) pass.setUniform("BlurParams", blur.currentBuffer());
            // Three vertices with no vertex buffer form the full-screen triangle generated by the
            // screenquad shader.
            pass.draw(3, 1, 0, 0);
        }
    }
    private static TextureTarget target(String name, int w, int h) {
        // Only the full-size emission target is 8-bit; the blur chain uses half floats so
        // accumulated glow does not clip or band.
        return new TextureTarget("Sanctuary " + name, w, h, name.equals("emission") ? GpuFormat.RGBA8_UNORM : GpuFormat.RGBA16_FLOAT, null);
    }
    private static MappableRingBuffer uniforms(String name, int size) {
        return new MappableRingBuffer(() -> "Sanctuary " + name, 130, size);
    }
    private static void targetsClose() {
        if (emission != null) {
            emission.destroyBuffers();
            small.destroyBuffers();
            ping.destroyBuffers();
            // small and ping are always created and destroyed alongside emission, so a non-null
            // emission implies both exist.
            ping = small = emission = null;
        }
    }
    public static void release() {
        // Terrain data is closed on every release, including each frame while bloom is disabled.
        TERRAIN.close();
        targetsClose();
        if (scene != null) {
            scene.close();
            horizontal.close();
            vertical.close();
            scene = horizontal = vertical = null;
        }
        applied = false;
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
}
