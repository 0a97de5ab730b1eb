/*
 * Draws celestial shadows onto the main target each frame. Terrain sections near the camera are
 * first drawn from the sun, or from the moon, into a square map with a single-channel color and a
 * depth texture. A full-screen pass then compares that map with the world depth and blends the
 * result over the scene. The map, the uniform ring buffer, the last captured projection and the
 * light grid are static state kept across frames, and release frees them. Block and chunk changes
 * mark terrain for rebuild, and ProceduralPbr reads the uniforms and sun depth through the package
 * accessors after checking applied().
 */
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

public final class PixelShadows {
    /**
     * Draws terrain quads with position and color vertices into the one-channel map. Nearer
     * fragments win because depth is written and compared with LESS_THAN, and culling is off so
     * that both faces of a quad cast.
     */
    private static final RenderPipeline DEPTH = RenderPipelines.register(
            RenderPipeline.builder()
                    .withLocation(Identifier.parse("sanctuary:pipeline/pixel_shadow_depth"))
                    .withVertexShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
                    .withFragmentShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false)
                    .withColorTargetState(new ColorTargetState(Optional.empty(), GpuFormat.R8_UNORM, 7))
                    .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN, true))
                    .build()
    );
    /**
     * Uses the screenquad vertex shader and translucent blending onto the RGBA8 main target, with
     * no depth test. The four binding names must match the setUniform calls in the apply pass of
     * render.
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
     * Terrain meshes, the shadow map and the uniform buffer are shared state; release frees all of
     * them together.
     */
    private static final ShadowTerrain TERRAIN = new ShadowTerrain();
    /**
     * Holds the last matrix given to captureProjection; render multiplies it by the camera
     * rotation and inverts it for the first uniform matrix.
     */
    private static final Matrix4f projection = new Matrix4f();
    /**
     * Builds the light matrix from the light direction, distance, map size and snapped origin;
     * release resets it.
     */
    private static final ShadowProjection lightGrid = new ShadowProjection();
    private static TextureTarget shadowMap;
    private static MappableRingBuffer uniforms;
    /**
     * Counts frames in which both passes ran; release does not clear it.
     */
    private static int renderedFrames;
    /**
     * True only after both passes of the current call to render have been recorded.
     */
    private static boolean applied;

    private PixelShadows() {
    }

    /**
     * Frees this class's resources and those of the later effects on disconnect and on client
     * shutdown.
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

    public static void captureProjection(Matrix4f projected) {
        projection.set(projected);
    }

    /**
     * A block change can alter the mesh of a neighbouring section, so every section within one
     * block of the position is marked. For x=16, floorDiv(15,16)=0 and floorDiv(17,16)=1 mark
     * sections 0 and 1, while x=20 marks only section 1. A corner block marks up to 27 sections,
     * and floorDiv keeps negative coordinates right: x=-1 spans sections -1 and 0.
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

    public static void dirtyChunk(int x, int z) {
        TERRAIN.dirtyChunk(x, z);
    }

    public static void render() {
        // Cleared first so that every early return below leaves it false for this frame.
        applied = false;
        Minecraft client = Minecraft.getInstance();
        // A disabled feature or a missing level frees all GPU state, not just this frame's work.
        if (!VanillaLight.active() || !VanillaLight.pixelShadows() || client.level == null) {
            release();
            return;
        }
        // A panorama capture skips the frame but keeps the resources for the frames after it.
        if (PanoramaCapture.rendering()) {
            return;
        }
        LevelRenderState state = client.gameRenderer.gameRenderState().levelRenderState;
        SkyRenderState sky = state.skyRenderState;
        CameraRenderState camera = state.cameraRenderState;
        Vector3f sun = sunDirection(sky.sunAngle);
        // Below 0.08 of height the sun hands over to the moon; if the moon is also that low, the
        // check below returns.
        boolean lunar = sun.y <= 0.08F;
        if (lunar) {
            sun = sunDirection(sky.moonAngle);
        }
        if (sky.skybox != DimensionType.Skybox.OVERWORLD || camera.fogType != FogType.NONE
                || sun.y <= 0.08F) {
            return;
        }
        // Moon phase index 0 gives 1.0, index 2 gives 0.5 and index 4 gives 0.0; with no phase the
        // factor is full.
        float moon = sky.moonPhase == null ? 1.0F : (float) (0.5 + 0.5 * Math.cos(sky.moonPhase.index() * Math.PI / 4.0));
        // The sun caps at 0.38 and the moon at 0.10 times its phase factor, fading in linearly as
        // the light rises from 0.08 to 0.24. For example, sun.y=0.16 gives 0.5 of the fade, so
        // 0.19 without rain.
        float strength = (lunar ? 0.10F * moon : 0.38F) * Math.clamp((sun.y - 0.08F) / 0.16F, 0.0F, 1.0F) * sky.rainBrightness;
        // A near-zero strength records no pass, so applied stays false.
        if (strength <= 0.001F) {
            return;
        }
        int distance = VanillaLight.shadowDistance();
        int pixels = VanillaLight.shadowPixels();
        TERRAIN.update(client.level, camera.pos, distance, sun);
        int size = mapSize(distance, pixels);
        // When the wanted size changes, the old map's buffers are destroyed before the new target
        // is made.
        if (shadowMap == null || shadowMap.width != size) {
            if (shadowMap != null) shadowMap.destroyBuffers();
            shadowMap = new TextureTarget("Sanctuary celestial shadows", size, size, GpuFormat.R8_UNORM,
                    GpuFormat.D32_FLOAT);
        }
        if (uniforms == null) {
            // 192 bytes hold two mat4 (128) and four vec4 (64), as written below.
            uniforms = new MappableRingBuffer(() -> "Sanctuary pixel shadows", 130, 192);
        }
        // Positions are sent relative to the camera snapped to 16 blocks, which keeps float
        // offsets small. The camera's own offset stays within 8 blocks on each axis.
        double ox = anchor(camera.pos.x);
        double oy = anchor(camera.pos.y);
        double oz = anchor(camera.pos.z);
        // The device depth range goes both into the light matrix and, as a 1 or 0 flag, into the
        // uniforms.
        boolean zeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        Matrix4f light = lightGrid.matrix(sun, distance, size, ox, oy, oz, zeroToOne);
        // The view rotation has no translation, so the inverse maps clip space back to
        // camera-relative space.
        Matrix4f inverse = new Matrix4f(projection).mul(camera.viewRotationMatrix).invert();
        // Moves to the next buffer of the ring before mapping it for this frame's writes.
        uniforms.rotate();
        FogData fog = camera.fogData;
        try (GpuBufferSlice.MappedView mapped =
                     uniforms.currentBuffer().map(false, true)) {
            // The std140 order is: inverse view-projection, light matrix, camera offset from the
            // anchor with pixels, light direction with strength, distance with depth flag and
            // render fog range, and environmental fog range with fog alpha.
            Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(inverse)
                    .putMat4f(light)
                    .putVec4((float) (camera.pos.x - ox), (float) (camera.pos.y - oy),
                            (float) (camera.pos.z - oz), pixels)
                    .putVec4(sun.x, sun.y, sun.z, strength)
                    .putVec4(distance, zeroToOne ? 1.0F : 0.0F, fog.renderDistanceStart,
                            fog.renderDistanceEnd)
                    .putVec4(fog.environmentalStart, fog.environmentalEnd, fog.color.w, 0.0F);
        }
        List<ShadowTerrain.Entry> entries = TERRAIN.entries();
        ArrayList<GpuBufferSlice> transforms =
                new ArrayList<>(entries.size());
        int maxIndices = 0;
        for (ShadowTerrain.Entry entry : entries) {
            // Each section's transform is the light matrix moved to the section origin relative to
            // the anchor. The third value wraps each coordinate into 0..4095 with floorMod, so -1
            // becomes 4095.
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(
                    new Matrix4f(light).translate((float) (entry.x() - ox), (float) (entry.y() - oy), (float) (entry.z() - oz)),
                    new Vector4f(1.0F, 1.0F, 1.0F, 1.0F),
                    new Vector3f(Math.floorMod(entry.x(), 4096), Math.floorMod(entry.y(), 4096), Math.floorMod(entry.z(), 4096)),
                    new Matrix4f()));
            // One shared sequential quad index buffer serves every section, so it is sized for the
            // largest one.
            maxIndices = Math.max(maxIndices, entry.indexCount());
        }
        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        indices.requestIndexCount(maxIndices);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Color clears to 0 and depth to 1.0, so areas with no terrain read as far and unoccluded.
        try (RenderPass pass = encoder.createRenderPass(RenderPassDescriptor.builder(() -> "Sanctuary celestial depth")
                .withColorAttachment(shadowMap.getColorTextureView(), Optional.of(new Vector4f(0.0F, 0.0F, 0.0F, 0.0F)))
                .withDepthAttachment(shadowMap.getDepthTextureView(), OptionalDouble.of(1.0))
                .build())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(DEPTH));
            // With no entries or empty meshes, no index buffer is bound, and the pass only clears
            // the map.
            if (maxIndices > 0) {
                pass.setIndexBuffer(indices.getBuffer(), indices.type());
            }
            for (int i = 0; i < entries.size(); i++) {
                ShadowTerrain.Entry entry = entries.get(i);
                pass.setUniform("DynamicTransforms", transforms.get(i));
                pass.setVertexBuffer(0, entry.vertices().slice());
                pass.drawIndexed(entry.indexCount(), 1, 0, 0, 0);
            }
        }
        RenderTarget main = client.gameRenderer.mainRenderTarget();
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // No clear value is given, so the pass blends over the already rendered scene.
        try (RenderPass pass = encoder.createRenderPass(() -> "Sanctuary pixel shadows",
                main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            pass.setUniform("PixelShadows", uniforms.currentBuffer());
            pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            pass.setUniform("SunDepth", shadowMap.getDepthTextureView(), nearest);
            pass.setUniform("SunMaterial", shadowMap.getColorTextureView(), nearest);
            // Three vertices without a vertex buffer draw the screenquad shader's full-screen
            // triangle.
            pass.draw(3, 1, 0, 0);
        }
        renderedFrames++;
        applied = true;
    }

    // Snaps a coordinate to the nearest multiple of 16 blocks.
    static double anchor(double coordinate) {
        // 23.9 gives floor(1.99)*16=16, 24 gives floor(2.0)*16=32, and -8 gives floor(0.0)*16=0.
        return Math.floor(coordinate / 16.0 + 0.5) * 16.0;
    }

    /**
     * Throws while uniforms is null; ProceduralPbr calls it only when applied() is true, and
     * applied is set only after both resources exist.
     */
    static GpuBuffer materialUniforms() {
        return uniforms.currentBuffer();
    }

    /**
     * Depth of the light map, under the same condition as materialUniforms.
     */
    static GpuTextureView materialDepth() {
        return shadowMap.getDepthTextureView();
    }

    /**
     * A unit vector in the XY plane: angle 0 points straight up (0,1,0) and π/2 gives (-1,0,0).
     */
    static Vector3f sunDirection(float angle) {
        return new Vector3f(-(float) Math.sin(angle), (float) Math.cos(angle), 0.0F);
    }

    /**
     * Doubles from 512 until the map covers 2*(distance+16)*pixels, capped at 4096, so the result
     * is 512, 1024, 2048 or 4096. For example, distance 64 with 4 pixels needs 640, which gives
     * 1024.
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

    /**
     * Reports whether the shadow terrain has settled.
     */
    static boolean ready() {
        return TERRAIN.settled();
    }

    /**
     * Null until the first render that reaches allocation, and again after release.
     */
    static TextureTarget shadowMap() {
        return shadowMap;
    }
}
