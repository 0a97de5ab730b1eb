package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.commands.RenderPassDescriptor;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Sun or moon shadow mapping: terrain is drawn into a square light-space depth map, then a
 * full-screen pass darkens the main target.
 */
public final class PixelShadows {
    private static final RenderPipeline DEPTH = RenderPipelines.register(RenderPipeline.builder()
            .withLocation(Identifier.parse("sanctuary:pipeline/pixel_shadow_depth"))
            .withVertexShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
            .withFragmentShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.R8_UNORM, 7))
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN, true))
            .build());
    private static final RenderPipeline APPLY = RenderPipelines.register(RenderPipeline.builder()
            .withLocation(Identifier.parse("sanctuary:pipeline/pixel_shadows"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.parse("sanctuary:core/pixel_shadows"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("PixelShadows", UniformType.UNIFORM_BUFFER)
                    .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform("SunDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                    .withUniform("SunMaterial", UniformType.COMBINED_IMAGE_SAMPLER)
                    .build())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withCull(false)
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT), GpuFormat.RGBA8_UNORM, 7))
            .withDepthStencilState(Optional.empty())
            .build());
    /**
     * Terrain meshes, the shadow map and the uniform buffer are shared state; release frees all of
     * them together.
     */
    private static final ShadowTerrain TERRAIN = new ShadowTerrain();
    private static final Matrix4f projection = new Matrix4f();
    private static final ShadowProjection lightGrid = new ShadowProjection();
    private static TextureTarget shadowMap;
    private static MappableRingBuffer uniforms;
    private static int renderedFrames;
    private static boolean applied;

    private PixelShadows() {
    }

    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> release());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> release());
    }

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
    }

    /**
     * Marks every 16-block section within one block of pos, so changing a block on a section
     * border also redraws its neighbour. x = 15 marks sections 0 and 1.
     */
    public static void dirtyBlock(BlockPos pos) {
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; ++x) {
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; ++y) {
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; ++z) {
                    TERRAIN.dirtySection(x, y, z);
                }
            }
        }
    }

    public static void dirtyChunk(int x, int z) {
        TERRAIN.dirtyChunk(x, z);
    }

    public static void render() {
        applied = false;
        Minecraft client = Minecraft.getInstance();
        if (!VanillaLight.active() || !VanillaLight.pixelShadows() || client.level == null) {
            release();
            return;
        }
        if (PanoramaCapture.rendering()) {
            return;
        }
        LevelRenderState state = client.gameRenderer.gameRenderState().levelRenderState;
        SkyRenderState sky = state.skyRenderState;
        CameraRenderState camera = state.cameraRenderState;
        Vector3f sun = sunDirection(sky.sunAngle);
        // Once the sun is 0.08 or less above the horizon the moon casts the shadows instead.
        boolean lunar = sun.y <= 0.08F;
        if (lunar) {
            sun = sunDirection(sky.moonAngle);
        }
        // Only overworld skies, clear air, and a light source above 0.08 produce shadows; other
        // frames are skipped without freeing anything.
        if (sky.skybox != DimensionType.Skybox.OVERWORLD || camera.fogType != FogType.NONE || sun.y <= 0.08F) {
            return;
        }
        // Moon brightness by phase: index 0 gives 1.0, index 4 gives 0.0; a missing phase counts
        // as full.
        float moon = sky.moonPhase == null ? 1.0F : (float) (0.5 + 0.5 * Math.cos(sky.moonPhase.index() * Math.PI / 4.0));
        // Shadows fade in over the first 0.16 of elevation: y = 0.16 gives half strength, and rain
        // darkens them further.
        float strength = (lunar ? 0.10F * moon : 0.38F) * Math.clamp((sun.y - 0.08F) / 0.16F, 0.0F, 1.0F) * sky.rainBrightness;
        if (strength <= 0.001F) {
            return;
        }
        int distance = VanillaLight.shadowDistance();
        int pixels = VanillaLight.shadowPixels();
        TERRAIN.update(client.level, camera.pos, distance, sun);
        int size = mapSize(distance, pixels);
        // The map is rebuilt only when the required size changes, and the old buffers are freed
        // first.
        if (shadowMap == null || shadowMap.width != size) {
            if (shadowMap != null) {
                shadowMap.destroyBuffers();
            }
            shadowMap = new TextureTarget("Sanctuary celestial shadows", size, size, GpuFormat.R8_UNORM, GpuFormat.D32_FLOAT);
        }
        if (uniforms == null) {
            // 192 bytes matches the block written below: two mat4 (128) plus four vec4 (64).
            uniforms = new MappableRingBuffer(() -> "Sanctuary pixel shadows", 130, 192);
        }
        // Snapping the origin to 16 blocks keeps the light grid steady as the camera moves, so
        // shadow edges do not shimmer.
        double ox = anchor(camera.pos.x);
        double oy = anchor(camera.pos.y);
        double oz = anchor(camera.pos.z);
        boolean zeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        Matrix4f light = lightGrid.matrix(sun, distance, size, ox, oy, oz, zeroToOne);
        Matrix4f inverse = new Matrix4f(projection).mul(camera.viewRotationMatrix).invert();
        uniforms.rotate();
        FogData fog = camera.fogData;
        try (GpuBufferSlice.MappedView mapped = uniforms.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverse)
                    .putMat4f(light)
                    .putVec4((float) (camera.pos.x - ox), (float) (camera.pos.y - oy), (float) (camera.pos.z - oz), pixels)
                    .putVec4(sun.x, sun.y, sun.z, strength)
                    .putVec4(distance, zeroToOne ? 1.0F : 0.0F, fog.renderDistanceStart, fog.renderDistanceEnd)
                    .putVec4(fog.environmentalStart, fog.environmentalEnd, fog.color.w, 0.0F);
        }
        List<ShadowTerrain.Entry> entries = TERRAIN.entries();
        ArrayList<GpuBufferSlice> transforms = new ArrayList<>(entries.size());
        int maxIndices = 0;
        for (ShadowTerrain.Entry entry : entries) {
            // Each section is placed relative to the snapped origin; the floorMod values keep the
            // per-section offset within 0..4095.
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(
                    new Matrix4f(light).translate((float) (entry.x() - ox), (float) (entry.y() - oy), (float) (entry.z() - oz)),
                    new Vector4f(1.0F, 1.0F, 1.0F, 1.0F),
                    new Vector3f(Math.floorMod(entry.x(), 4096), Math.floorMod(entry.y(), 4096), Math.floorMod(entry.z(), 4096)),
                    new Matrix4f()));
            maxIndices = Math.max(maxIndices, entry.indexCount());
        }
        // One shared quad index buffer sized for the largest section serves every draw.
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        indices.requestIndexCount(maxIndices);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        RenderPassDescriptor pass = RenderPassDescriptor.builder(() -> "Sanctuary celestial depth")
                .withColorAttachment(shadowMap.getColorTextureView(), Optional.of(new Vector4f(0.0F, 0.0F, 0.0F, 0.0F)))
                .withDepthAttachment(shadowMap.getDepthTextureView(), OptionalDouble.of(1.0))
                .build();
        try (RenderPass shadowPass = encoder.createRenderPass(pass)) {
            shadowPass.setPipeline(RenderSystem.getCompiledPipeline(DEPTH));
            // With no entries nothing is drawn, so no index buffer is bound.
            if (maxIndices > 0) {
                shadowPass.setIndexBuffer(indices.getBuffer(), indices.type());
            }
            for (int i = 0; i < entries.size(); ++i) {
                ShadowTerrain.Entry entry = entries.get(i);
                shadowPass.setUniform("DynamicTransforms", transforms.get(i));
                shadowPass.setVertexBuffer(0, entry.vertices().slice());
                shadowPass.drawIndexed(entry.indexCount(), 1, 0, 0, 0);
            }
        }
        RenderTarget main = client.gameRenderer.mainRenderTarget();
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        try (RenderPass rendered = encoder.createRenderPass(() -> "Sanctuary pixel shadows", main.getColorTextureView(), Optional.empty())) {
            rendered.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            rendered.setUniform("PixelShadows", uniforms.currentBuffer());
            rendered.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            rendered.setUniform("SunDepth", shadowMap.getDepthTextureView(), nearest);
            rendered.setUniform("SunMaterial", shadowMap.getColorTextureView(), nearest);
            rendered.draw(3, 1, 0, 0);
        }
        renderedFrames++;
        applied = true;
    }

    // Snaps a coordinate to the nearest multiple of 16 blocks.
    static double anchor(double coordinate) {
        // -8 rounds to 0 and 8 rounds to 16; halves round up.
        return Math.floor(coordinate / 16.0 + 0.5) * 16.0;
    }

    static Vector3f sunDirection(float angle) {
        return new Vector3f(-(float) Math.sin(angle), (float) Math.cos(angle), 0.0F);
    }

    /**
     * Doubles from 512 until it covers 2·(distance+16)·pixels, capped at 4096; distance 64 with 2
     * pixels needs 320 and stays at 512.
     */
    static int mapSize(int distance, int pixels) {
        int size = 512;
        while (size < 2 * (distance + 16) * pixels && size < 4096) {
            size *= 2;
        }
        return size;
    }

    /**
     * Frees terrain meshes, the light grid, the map and the buffer; safe to call when nothing is
     * allocated.
     */
    public static void release() {
        TERRAIN.close();
        lightGrid.reset();
        if (shadowMap != null) {
            shadowMap.destroyBuffers();
            shadowMap = null;
        }
        if (uniforms != null) {
            uniforms.close();
            uniforms = null;
        }
        applied = false;
    }

    static int renderedFrames() {
        return renderedFrames;
    }

    static boolean applied() {
        return applied;
    }

    static boolean ready() {
        return TERRAIN.settled();
    }

    static TextureTarget shadowMap() {
        return shadowMap;
    }
}
