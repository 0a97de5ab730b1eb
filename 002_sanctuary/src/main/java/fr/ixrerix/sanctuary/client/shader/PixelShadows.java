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

/**
 * Draws sun shadows in two passes: terrain depth seen from the sun into a square shadow map, then
 * a full-screen pass that blends shadows over the main color target.
 */
public final class PixelShadows {
    private static final RenderPipeline DEPTH = RenderPipelines.register(
            RenderPipeline.builder()
                    .withLocation(Identifier.parse("sanctuary:pipeline/pixel_shadow_depth"))
                    .withVertexShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
                    .withFragmentShader(Identifier.parse("sanctuary:core/pixel_shadow_depth"))
                    .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false)
                    .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN, true))
                    .build()
    );
    private static final RenderPipeline APPLY = RenderPipelines.register(
            RenderPipeline.builder()
                    .withLocation(Identifier.parse("sanctuary:pipeline/pixel_shadows"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(Identifier.parse("sanctuary:core/pixel_shadows"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("PixelShadows", UniformType.UNIFORM_BUFFER)
                            .withUniform("WorldDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                            .withUniform("SunDepth", UniformType.COMBINED_IMAGE_SAMPLER)
                            .build())
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withCull(false)
                    .withColorTargetState(new ColorTargetState(
                            Optional.of(BlendFunction.TRANSLUCENT), GpuFormat.RGBA8_UNORM, 7))
                    .withDepthStencilState(Optional.empty())
                    .build()
    );
    private static final ShadowTerrain TERRAIN = new ShadowTerrain();
    /**
     * Holds the last projection given to captureProjection, which render inverts to rebuild world
     * positions from depth.
     */
    private static final Matrix4f projection = new Matrix4f();
    private static TextureTarget shadowMap;
    private static MappableRingBuffer uniforms;
    private static int renderedFrames;
    private static boolean applied;

    private PixelShadows() {
    }

    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> release());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> release());
    }

    public static void captureProjection(Matrix4f projected) {
        projection.set(projected);
    }

    /** Marks every section within one block of the given position as dirty. */
    public static void dirtyBlock(BlockPos pos) {
        // Widens by one block each way before shifting into sections, so a block on a section edge
        // also dirties its neighbour. For x = 16 this gives sections 0 and 1.
        for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++) {
            for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++) {
                for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++) {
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
        // Turning the feature off or leaving the level frees the GPU resources rather than just
        // skipping the frame.
        if (!VanillaLight.active() || !VanillaLight.pixelShadows() || client.level == null) {
            release();
            return;
        }
        // Skips the frame during panorama capture without freeing anything, so normal rendering
        // resumes with the same map.
        if (PanoramaCapture.rendering()) {
            return;
        }
        LevelRenderState level = client.gameRenderer.gameRenderState().levelRenderState;
        SkyRenderState sky = level.skyRenderState;
        CameraRenderState camera = level.cameraRenderState;
        Vector3f sun = sunDirection(sky.sunAngle);
        // No shadows outside the overworld skybox, under fog such as water or lava, or when the
        // sun is near or below the horizon.
        if (sky.skybox != DimensionType.Skybox.OVERWORLD || camera.fogType != FogType.NONE
                || sun.y <= 0.08F) {
            return;
        }
        // Fades in as the sun climbs: 0 at sun.y 0.08, full 0.38 at 0.24. Rain scales it down
        // further.
        float strength = 0.38F * Math.clamp((sun.y - 0.08F) / 0.16F, 0.0F, 1.0F)
                * sky.rainBrightness;
        if (strength <= 0.001F) {
            return;
        }
        int distance = VanillaLight.shadowDistance();
        int pixels = VanillaLight.shadowPixels();
        TERRAIN.update(client.level, camera.pos, distance, sun);
        int size = mapSize(distance, pixels);
        // The map is only recreated when the size changes, because mapSize depends only on the
        // distance and pixel settings.
        if (shadowMap == null || shadowMap.width != size) {
            if (shadowMap != null) {
                shadowMap.destroyBuffers();
            }
            shadowMap = new TextureTarget("Sanctuary sun shadows", size, size, null,
                    GpuFormat.D32_FLOAT);
        }
        if (uniforms == null) {
            // 130 is a label for the buffer; 192 bytes fits the two mat4 (128 bytes) plus four
            // vec4 (64 bytes) written below.
            uniforms = new MappableRingBuffer(() -> "Sanctuary pixel shadows", 130, 192);
        }
        // Everything is made relative to the floored camera block so float precision stays good
        // far from the world origin.
        double ox = Math.floor(camera.pos.x);
        double oy = Math.floor(camera.pos.y);
        double oz = Math.floor(camera.pos.z);
        boolean zeroToOne = RenderSystem.getDevice().getDeviceInfo().isZZeroToOne();
        Matrix4f light = lightMatrix(sun, distance, size, ox, oy, oz, zeroToOne);
        // Maps clip space back to camera-relative world space for the apply shader.
        Matrix4f inverse = new Matrix4f(projection).mul(camera.viewRotationMatrix).invert();
        // Rotating before mapping keeps this frame from writing a slice the GPU may still be
        // reading.
        uniforms.rotate();
        FogData fog = camera.fogData;
        try (GpuBufferSlice.MappedView mapped =
                     uniforms.currentBuffer().map(false, true)) {
            // The write order must match the std140 layout of the PixelShadows uniform block in
            // the shader.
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
            transforms.add(RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(light)
                    .translate((float) (entry.x() - ox), (float) (entry.y() - oy),
                            (float) (entry.z() - oz))));
            maxIndices = Math.max(maxIndices, entry.indexCount());
        }
        RenderSystem.AutoStorageIndexBuffer indices =
                RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        // One sequential quad index buffer big enough for the largest entry serves every draw.
        indices.requestIndexCount(maxIndices);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        try (RenderPass pass = encoder.createRenderPass(RenderPassDescriptor.builder(
                        () -> "Sanctuary sun depth")
                .withDepthAttachment(shadowMap.getDepthTextureView(), OptionalDouble.of(1.0))
                .build())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(DEPTH));
            // With no entries no index buffer is bound; the loop then draws nothing and the pass
            // only clears the depth to 1.0.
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
        try (RenderPass pass = encoder.createRenderPass(() -> "Sanctuary pixel shadows",
                main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(APPLY));
            pass.setUniform("PixelShadows", uniforms.currentBuffer());
            pass.setUniform("WorldDepth", main.getDepthTextureView(), nearest);
            pass.setUniform("SunDepth", shadowMap.getDepthTextureView(), nearest);
            // Three vertices of the screenquad shader cover the whole screen with one triangle.
            pass.draw(3, 1, 0, 0);
        }
        // Counted only for frames that reached both passes, unlike the early returns above.
        renderedFrames++;
        applied = true;
    }

    static Vector3f sunDirection(float angle) {
        // The sun moves in the x/y plane: angle 0 points straight up, and the sine term runs east
        // to west.
        return new Vector3f(-(float) Math.sin(angle), (float) Math.cos(angle), 0.0F);
    }

    /**
     * Smallest power of two from 512 up to 4096 that gives pixels texels per block across the
     * shadowed span. Distance 32 at 16 pixels needs 1280, so 2048.
     */
    static int mapSize(int distance, int pixels) {
        int size = 512;
        while (size < 2 * (distance + 8) * pixels && size < 4096) {
            size *= 2;
        }
        return size;
    }

    static Matrix4f lightMatrix(Vector3f sun, int distance, int size,
                                double x, double y, double z, boolean zeroToOne) {
        float extent = distance + 8;
        // The eye sits four times the padded distance back along the sun direction, and the far
        // plane twice that, so terrain behind the camera still casts into view.
        float reach = 4 * (distance + 16);
        Matrix4f view = new Matrix4f().lookAt(sun.x * reach, sun.y * reach, sun.z * reach,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        // World size of one shadow map texel: the ortho box is 2 * extent wide.
        double texel = 2.0 * extent / size;
        double sx = view.m00() * x + view.m10() * y + view.m20() * z;
        double sy = view.m01() * x + view.m11() * y + view.m21() * z;
        Matrix4f result = new Matrix4f()
                .setOrtho(-extent, extent, -extent, extent, 0.1F, reach * 2.0F, zeroToOne)
                .mul(view);
        // Snaps the light view origin to whole texels so shadow edges do not shimmer as the camera
        // moves. The remainder is divided by extent because the ortho maps extent to 1.
        result.m30(result.m30() + (float) ((sx - Math.rint(sx / texel) * texel) / extent));
        result.m31(result.m31() + (float) ((sy - Math.rint(sy / texel) * texel) / extent));
        return result;
    }

    /**
     * Can be called again and again; it is safe to call with nothing allocated.
     */
    public static void release() {
        TERRAIN.close();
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
        // Ready once the shadow terrain reports that it has settled.
        return TERRAIN.settled();
    }

    static TextureTarget shadowMap() {
        return shadowMap;
    }
}
