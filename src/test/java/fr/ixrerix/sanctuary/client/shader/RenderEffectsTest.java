package fr.ixrerix.sanctuary.client.shader;

import static fr.ixrerix.sanctuary.client.shader.EffectScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;

import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.Gpu;

/** Each effect as the render hook runs it after the stand-in draws the level. */
class RenderEffectsTest {
    @BeforeEach
    void open() {
        EffectScene.open();
    }

    @Test
    void daylightShadowsDrawEachNonEmptySectionThenApply() {
        settle();
        Gpu.Pass depth = pass("Sanctuary celestial depth");
        assertEquals("sanctuary:pipeline/pixel_shadow_depth", location(depth));
        // After settling, every section has a shadow buffer and a depth draw of its own.
        assertEquals(SECTIONS, shadowSections().size());
        assertEquals(SECTIONS, depth.draws().size());
        for (Gpu.Draw draw : depth.draws()) {
            assertTrue(draw.indexed() && draw.count() > 0);
            // Position and colour, 16 bytes a vertex: 4 vertices for the 6 indices of each quad.
            assertEquals(draw.count() / 6 * 4 * 16, draw.vertices().length());
        }
        // The caster colour lands in the R8 target that the apply pass reads as SunMaterial.
        assertEquals(GpuFormat.R8_UNORM, depth.color().texture().format);
        Gpu.Pass apply = pass("Sanctuary pixel shadows");
        assertSame(depth.color(), apply.uniforms().get("SunMaterial"));
        assertSame(depth.depth(), apply.uniforms().get("SunDepth"));
        // The apply pass is a single three-vertex draw.
        assertEquals(3, apply.draws().getFirst().count());
        // Noon: the sun straight up at full strength 0.38.
        assertEquals(1f, uniform(apply, "PixelShadows", 148), 1e-6);
        assertEquals(0.38f, uniform(apply, "PixelShadows", 156), 1e-6);
        assertTrue(PixelShadows.applied());
        // The depth pass is recorded after the level is drawn, never before it.
        assertTrue(labels().indexOf("Sanctuary celestial depth") > labels().indexOf("level"));

        // The farthest distance the options offer: the terrain takes it, the map grows to its cap.
        VanillaLight.setShadowDistance(256);
        frame();
        assertTrue(PixelShadows.applied());
        // Offset 160 holds the shadow distance in blocks.
        assertEquals(256f, uniform(pass("Sanctuary pixel shadows"), "PixelShadows", 160), 1e-6);
        assertEquals(4096, PixelShadows.shadowMap().width);
    }

    @Test
    void moonlightShadowsAreWeakerAndFollowThePhase() {
        ClientDriver.setTime(18000);
        settle();
        // Midnight of a full moon: the moon casts at 0.10.
        assertEquals(0.10f, uniform(pass("Sanctuary pixel shadows"), "PixelShadows", 156), 1e-6);
        assertEquals(SECTIONS, pass("Sanctuary celestial depth").draws().size());
        // Two days on the moon is half full, so it casts half of 0.10, which is 0.05.
        ClientDriver.setTime(2 * 24000 + 18000);
        frame();
        assertEquals(0.05f, uniform(pass("Sanctuary pixel shadows"), "PixelShadows", 156), 1e-6);
        // A new moon casts nothing: the frame is skipped, the map kept.
        ClientDriver.setTime(4 * 24000 + 18000);
        frame();
        assertFalse(PixelShadows.applied());
        assertTrue(Gpu.passes("Sanctuary celestial depth").isEmpty());
        assertNotNull(PixelShadows.shadowMap());
    }

    @Test
    void pbrRedrawsNearbySectionsWithMaterialsReadOncePerSprite() {
        settle();
        Gpu.Pass pbr = pass("Sanctuary PBR materials");
        assertEquals("sanctuary:pipeline/pbr", location(pbr));
        assertFalse(pbr.draws().isEmpty());
        // It reads a copy of the scene and this frame's shadows.
        assertEquals(1, Gpu.copies.size());
        // SceneColor is the destination of the frame's only copy.
        assertSame(Gpu.copies.getFirst().destination(), ((GpuTextureView) pbr.uniforms().get("SceneColor")).texture());
        assertSame(PixelShadows.materialUniforms(), pbr.uniforms().get("PixelShadows"));
        assertSame(PixelShadows.materialDepth(), pbr.uniforms().get("SunDepth"));
        // Offset 88 of PbrScene is 1 while pixel shadows are on and 0 once they are off.
        assertEquals(1f, uniform(pbr, "PbrScene", 88), 1e-6);
        assertTrue(ProceduralPbr.applied());
        // Grass, dirt, stone, glowstone and three ores: each sprite gives one tile.
        assertEquals(7, ProceduralPbr.analyses());
        assertEquals(7, ProceduralPbr.materialCount());
        place(GLOWSTONE.above(), Blocks.DIAMOND_ORE);
        settle();
        // Diamond ore's sprite was already read, so placing it adds no analysis.
        assertEquals(7, ProceduralPbr.analyses());

        VanillaLight.setPixelShadows(false);
        frame();
        assertEquals(0f, uniform(pass("Sanctuary PBR materials"), "PbrScene", 88), 1e-6);
    }

    @Test
    void edgeHighlightsMultiplyOverTheLevel() {
        frame();
        Gpu.Pass edges = pass("Sanctuary edge highlights");
        assertEquals("sanctuary:pipeline/edge_highlights", location(edges));
        assertEquals(3, edges.draws().getFirst().count());
        // The default edge intensity of 30 scaled by 0.004 gives 0.12, and offset 172 holds the
        // default edge distance of 32.
        assertEquals(30 * 0.004f, uniform(edges, "EdgeHighlights", 144), 1e-6);
        assertEquals(32f, uniform(edges, "EdgeHighlights", 172), 1e-6);
        assertTrue(EdgeHighlights.applied());
    }

    @Test
    void bloomDrawsTheEmittersThenItsHaloAndCores() {
        settle();
        // The glowstone's and the two bright ores' sections; the coal ore has no bright pixel.
        Gpu.Pass emitters = pass("Sanctuary visible emitters");
        assertEquals(3, emitters.draws().size());
        // Each emitter draw is five quads of six indices.
        for (Gpu.Draw draw : emitters.draws()) assertEquals(5 * 6, draw.count());
        assertNotNull(emitters.uniforms().get("EmissionMasks"));
        assertEquals(List.of("bloom_sky", "bloom_downsample", "bloom_blur", "bloom_blur", "bloom_core", "bloom_apply"),
                Gpu.passes("Sanctuary bloom").stream().map(pass -> location(pass).substring(19)).toList());
        assertTrue(Bloom.applied() && Bloom.haloAllocated());

        // Cores alone: the emission target is cleared instead of filled from the sky, no halo.
        VanillaLight.setBloom(false);
        frame();
        pass("Sanctuary clear emission");
        assertEquals(List.of("bloom_core"), Gpu.passes("Sanctuary bloom").stream().map(pass -> location(pass).substring(19)).toList());
        assertEquals(3, pass("Sanctuary visible emitters").draws().size());
        assertFalse(Bloom.haloAllocated());
        // With the halo off, its low-resolution target is released as well.
        assertTrue(live("Sanctuary bloom low").isEmpty());
    }

    @Test
    void ssgiRunsOnlyOnceSwitchedOnAfterTheOtherEffects() {
        settle();
        // SSGI is off by default, so nothing is gathered or allocated.
        assertTrue(Gpu.passes("Sanctuary SSGI gather").isEmpty());
        assertFalse(ScreenSpaceGI.allocated() || ScreenSpaceGI.applied());
        VanillaLight.setSsgi(true);
        frame();
        Gpu.Pass gather = pass("Sanctuary SSGI gather");
        // Indirect light is gathered at half the window size, as with 640x360 giving 320x180.
        assertEquals(427, gather.color().texture().width);
        assertEquals(240, gather.color().texture().height);
        assertSame(gather.color(), pass("Sanctuary SSGI composite").uniforms().get("IndirectLight"));
        assertTrue(ScreenSpaceGI.applied());
        // distinct() folds the repeated bloom passes. SSGI gather and composite always come last.
        assertEquals(List.of("level", "Sanctuary celestial depth", "Sanctuary pixel shadows", "Sanctuary PBR materials",
                "Sanctuary edge highlights", "Sanctuary bloom", "Sanctuary visible emitters", "Sanctuary SSGI gather",
                "Sanctuary SSGI composite"), labels().stream().distinct().toList());
    }
}
