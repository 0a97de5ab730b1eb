package fr.ixrerix.sanctuary.client.shader;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.textures.GpuTexture;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import standin.ClientDriver;
import standin.Gpu;
import standin.Host;

/**
 * A fresh flat world (grass at y 0 over chunks -2..2) with a glowstone and three ores around the
 * player, every effect at its defaults but SSGI off, a noon sky and shadows kept small.
 */
final class EffectScene {
    static final BlockPos GLOWSTONE = new BlockPos(3, 1, 3);
    static final BlockPos DIAMOND = new BlockPos(-3, 1, 3);
    static final BlockPos IRON = new BlockPos(3, 1, -3);
    /**
     * Chunk (-2, -2), the far corner of the scene; the other three blocks lie in chunks 0 and -1.
     */
    static final BlockPos COAL = new BlockPos(-20, 1, -20);
    /** 5 x 5 chunks, each with the stone and dirt section y -1 and the grass section y 0. */
    static final int SECTIONS = 50;

    private EffectScene() {}

    static void open() {
        Host.start();
        Host.openWorld();
        PanoramaCapture.setRendering(false);
        // A fixed window size keeps the render targets the same size on every run.
        Host.resize(854, 480);
        // 6000 ticks is noon.
        ClientDriver.setTime(6000);
        ClientDriver.setFog(FogType.NONE);
        ClientDriver.setSkybox(DimensionType.Skybox.OVERWORLD);
        ClientDriver.setRaining(false);
        VanillaLight.setEnabled(true);
        VanillaLight.setPixelShadows(true);
        VanillaLight.setShadowDistance(32);
        VanillaLight.setShadowPixels(8);
        VanillaLight.setPbr(true);
        VanillaLight.setPbrIntensity(50);
        VanillaLight.setEdgeHighlights(true);
        VanillaLight.setEdgeIntensity(30);
        VanillaLight.setBloom(true);
        VanillaLight.setBloomIntensity(35);
        VanillaLight.setOreEmission(true);
        VanillaLight.setOreIntensity(50);
        // SSGI is off, but its intensity is still set, so a test that turns it on starts from a
        // known value.
        VanillaLight.setSsgi(false);
        VanillaLight.setSsgiIntensity(35);
        place(GLOWSTONE, Blocks.GLOWSTONE);
        place(DIAMOND, Blocks.DIAMOND_ORE);
        place(IRON, Blocks.IRON_ORE);
        place(COAL, Blocks.COAL_ORE);
    }

    static void place(BlockPos pos, Block block) {
        // Flag 3 both notifies neighbours and sends the change to clients.
        Host.level().setBlock(pos, block.defaultBlockState(), 3);
    }

    /** One frame, with only its own passes in the recorder. */
    static void frame() {
        // Clearing the recorder first means pass() and labels() see only this frame's passes.
        Gpu.reset();
        Host.renderFrame();
    }

    /**
     * Frames until the shadow, PBR and bloom terrains have built every section, then one more. Each
     * builds for about 3 ms a frame, so how many frames that takes depends on the machine.
     */
    static int settle() {
        int frames = 0;
        do {
            frame();
            // The cap makes a cache that never reports ready fail the test instead of hanging it.
            if (++frames > 5000) throw new AssertionError("Not settled after 5000 frames");
        } while (!(PixelShadows.ready() && ProceduralPbr.ready() && Bloom.ready()));
        // The checked frame then draws with every section already built.
        frame();
        return frames;
    }

    /** Live buffers and textures whose label starts so. */
    static List<String> live(String prefix) {
        return Stream.concat(Gpu.buffers.stream().map(buffer -> buffer.label), Gpu.textures.stream().map(texture -> texture.label))
                .filter(label -> label.startsWith(prefix)).toList();
    }

    static List<GpuTexture> textures(String prefix) {
        return Gpu.textures.stream().filter(texture -> texture.label.startsWith(prefix)).toList();
    }

    /** The live shadow terrain buffer of each section, by its "x,y,z" section position. */
    static Map<String, GpuBuffer> shadowSections() {
        Map<String, GpuBuffer> sections = new HashMap<>();
        for (GpuBuffer buffer : Gpu.buffers) {
            // 25 is the length of "Sanctuary shadow terrain ", so the key is the "x,y,z" suffix.
            if (buffer.label.startsWith("Sanctuary shadow terrain ")) sections.put(buffer.label.substring(25), buffer);
        }
        return sections;
    }

    static List<GpuBuffer> buffers(String label) {
        return Gpu.buffers.stream().filter(buffer -> buffer.label.equals(label)).toList();
    }

    /** The float at this byte offset of a bound uniform buffer. */
    static float uniform(Gpu.Pass pass, String name, int offset) {
        // Mapped for reading only. The offset is in bytes, so the second float sits at 4.
        ByteBuffer data = ((GpuBuffer) pass.uniforms().get(name)).map(true, false).data();
        return data.getFloat(offset);
    }

    static Gpu.Pass pass(String label) {
        List<Gpu.Pass> passes = Gpu.passes(label);
        // Exactly one matching pass is required; the error lists every recorded label to show what
        // ran.
        if (passes.size() != 1) throw new AssertionError(passes.size() + " passes " + label + " in " + labels());
        return passes.getFirst();
    }

    static List<String> labels() {
        return Gpu.passes.stream().map(Gpu.Pass::label).toList();
    }

    static String location(Gpu.Pass pass) {
        return pass.pipeline().location().toString();
    }
}
