package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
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
import com.mojang.renderpearl.api.textures.GpuTextureView;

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
 * Sun and moon shadows: renders nearby terrain into a light-space depth map anchored
 * to a 16-block grid around the camera, then applies it over the main target.
 */
public final class PixelShadows {
    /**
     * Depth-only pass into the light-space map. The R8 colour target is cleared to zero each frame
     * and later bound as SunMaterial; culling is off so faces point either way toward the light.
     */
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
    /**
     * Full-screen pass over the main target. It blends translucently onto the existing colour and
     * reads world depth, shadow depth and shadow colour with nearest sampling; it has no depth
     * state because it only composites.
     */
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
            .withColorTargetState(new ColorTargetState(Optional.of(BlendFunction.TRANSLUCENT),
                    GpuFormat.RGBA8_UNORM, 7))
            .withDepthStencilState(Optional.empty())
            .build());

    /**
     * Terrain sections seen from the light. They are updated each frame around the camera and
     * drawn as one entry per section.
     */
    private static final ShadowTerrain TERRAIN = new ShadowTerrain();
    /**
     * Camera projection captured before the frame renders. The inverse of it times the view
     * rotation lets the apply pass rebuild world positions from depth.
     */
    private static final Matrix4f projection = new Matrix4f();
    private static final ShadowProjection lightGrid = new ShadowProjection();
    private static TextureTarget shadowMap;
    private static MappableRingBuffer uniforms;
    /**
     * Count of frames that reached the apply pass. It is never reset, not even by release.
     */
    private static int renderedFrames;
    /**
     * True only after both passes ran this frame. Reset at the start of every render call and on
     * release, so ProceduralPbr reads it only for the current frame.
     */
    private static boolean applied;
    private PixelShadows() {}

    /**
     * Frees GPU resources on disconnect and client shutdown, so no map or buffer outlives the
     * level.
     */
    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> release());
        ClientLifecycleEvents.CLIENT_STOPPING.register(minecraft -> release());
        // The effects drawn after the shadows hold targets and buffers of the level too, and no
        // frame comes after a disconnect to release them.
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> releaseFollowers());
        ClientLifecycleEvents.CLIENT_STOPPING.register(minecraft -> releaseFollowers());
    }

    private static void releaseFollowers() {
        ProceduralPbr.release();
        Bloom.release();
        ScreenSpaceGI.release();
    }

    public static void captureProjection(Matrix4f matrix) {
        projection.set(matrix);
    }

    /**
     * Marks every 16-block section within one block of the change. A block on a section face also
     * touches its neighbour; for example x = 16 gives sections 0 and 1, x = 20 gives only section
     * 1. floorDiv keeps negative coordinates in the right section: -1 falls in section -1.
     */
    public static void dirtyBlock(BlockPos position) {
        int minX = Math.floorDiv(position.getX() - 1, 16);
        int maxX = Math.floorDiv(position.getX() + 1, 16);
        int minY = Math.floorDiv(position.getY() - 1, 16);
        int maxY = Math.floorDiv(position.getY() + 1, 16);
        int minZ = Math.floorDiv(position.getZ() - 1, 16);
        int maxZ = Math.floorDiv(position.getZ() + 1, 16);
        for (int sectionX = minX; sectionX <= maxX; sectionX++)
            for (int sectionY = minY; sectionY <= maxY; sectionY++)
                for (int sectionZ = minZ; sectionZ <= maxZ; sectionZ++) TERRAIN.dirtySection(sectionX, sectionY, sectionZ);
    }

    public static void dirtyChunk(int chunkX, int chunkZ) {
        TERRAIN.dirtyChunk(chunkX, chunkZ);
    }

    /**
     * The early exits that follow leave applied false and skip drawing. Only the disabled or
     * no-level case also frees resources, so brief conditions like fog or night do not rebuild the
     * map.
     */
    public static void render() {
        applied = false;
        Minecraft minecraft = Minecraft.getInstance();
        if (!VanillaLight.active() || !VanillaLight.pixelShadows() || minecraft.level == null) {
            release();
            return;
        }
        if (PanoramaCapture.rendering()) return;

        LevelRenderState levelState = minecraft.gameRenderer.gameRenderState().levelRenderState;
        SkyRenderState sky = levelState.skyRenderState;
        CameraRenderState camera = levelState.cameraRenderState;
        Vector3f direction = sunDirection(sky.sunAngle);
        // Below 0.08 the sun is treated as set and the moon casts instead. If the moon is also at
        // or below 0.08, the frame is skipped.
        boolean moonlight = direction.y <= 0.08f;
        if (moonlight) direction = sunDirection(sky.moonAngle);
        if (sky.skybox != DimensionType.Skybox.OVERWORLD || camera.fogType != FogType.NONE || direction.y <= 0.08f) return;

        // Moon brightness follows the phase index in eighths of a cycle. Index 0 gives 1, index 4
        // gives 0, and index 2 gives 0.5.
        float moonBrightness = sky.moonPhase == null ? 1f
                : (float) (0.5 + 0.5 * Math.cos(sky.moonPhase.index() * Math.PI / 4.0));
        // Strength fades in over elevations 0.08 to 0.24. For example, y = 0.16 gives half
        // strength. The sun peaks at 0.38; the moon peaks at 0.10 times its brightness. Rain
        // scales both.
        float factor = (moonlight ? 0.10f * moonBrightness : 0.38f)
                * Math.clamp((direction.y - 0.08f) / 0.16f, 0f, 1f) * sky.rainBrightness;
        if (factor <= 0.001f) return;
        int distance = VanillaLight.shadowDistance();
        int pixels = VanillaLight.shadowPixels();
        // Terrain is updated before the map is sized, so sections are tracked even on frames where
        // allocation changes.
        TERRAIN.update(minecraft.level, camera.pos, distance, direction);

        int size = mapSize(distance, pixels);
        // The square map is reallocated only when its size changes. The old buffers are destroyed
        // first so GPU memory does not leak.
        if (shadowMap == null || shadowMap.width != size) {
            if (shadowMap != null) shadowMap.destroyBuffers();
            shadowMap = new TextureTarget("Sanctuary celestial shadows", size, size, GpuFormat.R8_UNORM,
                    GpuFormat.D32_FLOAT);
        }
        // This buffer is shared with ProceduralPbr through materialUniforms. Its Std140 layout
        // below must match the pixel_shadows and pbr shaders.
        if (uniforms == null) uniforms = new MappableRingBuffer(() -> "Sanctuary pixel shadows", 130, 192);

        // Snapping the light-space origin to the 16-block grid keeps shadow texels fixed as the
        // camera moves. Positions are sent relative to the anchor so floats stay small.
        double anchorX = anchor(camera.pos.x);
        double anchorY = anchor(camera.pos.y);
        double anchorZ = anchor(camera.pos.z);
        // Shaders need to know whether clip depth spans 0 to 1 or -1 to 1 to reconstruct positions
        // correctly.
        boolean zeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        Matrix4f lightView = lightGrid.matrix(direction, distance, size, anchorX, anchorY, anchorZ, zeroToOne);
        Matrix4f overworldInverse = new Matrix4f(projection).mul(camera.viewRotationMatrix).invert();

        // Rotating before mapping avoids writing into a slice the GPU may still be reading from an
        // earlier frame.
        uniforms.rotate();
        FogData fog = camera.fogData;
        try (GpuBufferSlice.MappedView view = uniforms.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(view.data())
                    .putMat4f(overworldInverse)
                    .putMat4f(lightView)
                    .putVec4((float) (camera.pos.x - anchorX), (float) (camera.pos.y - anchorY), (float) (camera.pos.z - anchorZ), pixels)
                    .putVec4(direction.x, direction.y, direction.z, factor)
                    .putVec4(distance, zeroToOne ? 1f : 0f, fog.renderDistanceStart, fog.renderDistanceEnd)
                    .putVec4(fog.environmentalStart, fog.environmentalEnd, fog.color.w, 0f);
        }

        // Each entry gets its own transform, translated from the anchor. Index demand is the
        // largest entry, because every draw shares one sequential quad index buffer.
        List<ShadowTerrain.Entry> entries = TERRAIN.entries();
        List<GpuBufferSlice> transforms = new ArrayList<>(entries.size());
        int indices = 0;
        for (ShadowTerrain.Entry entry : entries) {
            // The third vector passes the section position wrapped into 0..4095, so the value
            // stays exact in a float.
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(
                    new Matrix4f(lightView).translate((float) (entry.x() - anchorX), (float) (entry.y() - anchorY), (float) (entry.z() - anchorZ)),
                    new Vector4f(1, 1, 1, 1), new Vector3f(Math.floorMod(entry.x(), 4096),
                            Math.floorMod(entry.y(), 4096), Math.floorMod(entry.z(), 4096)), new Matrix4f()));
            indices = Math.max(indices, entry.indexCount());
        }
        RenderSystem.AutoStorageIndexBuffer sequential = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        sequential.requestIndexCount(indices);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        try (RenderPass pass = encoder.createRenderPass(RenderPassDescriptor.builder(() -> "Sanctuary celestial depth")
                .withColorAttachment(shadowMap.getColorTextureView(), java.util.Optional.of(new Vector4f(0f, 0f, 0f, 0f)))
                .withDepthAttachment(shadowMap.getDepthTextureView(), OptionalDouble.of(1.0))
                .build())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(DEPTH));
            // With no entries, nothing requests indices, so no index buffer is bound and the loop
            // draws nothing.
            if (indices > 0) pass.setIndexBuffer(sequential.getBuffer(), sequential.type());
            for (int i = 0; i < entries.size(); i++) {
                ShadowTerrain.Entry entry = entries.get(i);
                pass.setUniform("DynamicTransforms", transforms.get(i));
                pass.setVertexBuffer(0, entry.vertices().slice());
                pass.drawIndexed(entry.indexCount(), 1, 0, 0, 0);
            }
        }

        // Uses the same encoder after the depth pass, so the shadow map is complete before the
        // apply pass samples it.
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        try (RenderPass pass = encoder.createRenderPass(() -> "Sanctuary pixel shadows", main.getColorTextureView(), java.util.Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            pass.setUniform("PixelShadows", uniforms.currentBuffer());
            pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            pass.setUniform("SunDepth", shadowMap.getDepthTextureView(), nearest);
            pass.setUniform("SunMaterial", shadowMap.getColorTextureView(), nearest);
            // Three vertices cover the screen through the screenquad vertex shader.
            pass.draw(3, 1, 0, 0);
        }
        renderedFrames++;
        applied = true;
    }

    /**
     * Rounds to the nearest multiple of 16. For example, 23.9 gives 16 and 24.0 gives 32.
     */
    static double anchor(double coordinate) {
        return Math.floor(coordinate / 16.0 + 0.5) * 16.0;
    }

    /**
     * Valid only while uniforms exists. Callers check applied() first.
     */
    static GpuBuffer materialUniforms() {
        return uniforms.currentBuffer();
    }

    static GpuTextureView materialDepth() {
        return shadowMap.getDepthTextureView();
    }

    /**
     * Unit direction in the X/Y plane. Angle 0 points straight up; positive angles tilt toward -X.
     */
    static Vector3f sunDirection(float sunAngle) {
        return new Vector3f(-(float) Math.sin(sunAngle), (float) Math.cos(sunAngle), 0f);
    }

    /**
     * Doubles from 512 until the map holds the shadow diameter plus a 16-block margin at the
     * configured pixels per block, capped at 4096. For example, distance 48 at 4 pixels needs 512,
     * giving 512; at 8 pixels it needs 1024.
     */
    static int mapSize(int distance, int configuredPixels) {
        int size = 512;
        while (size < 2 * (distance + 16) * configuredPixels && size < 4096) size *= 2;
        return size;
    }

    /**
     * Safe to call repeatedly. Every resource is null-checked, and TERRAIN and lightGrid are reset
     * on each call.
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
