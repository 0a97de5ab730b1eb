/*
 * Checks the rules the render effects keep from frame to frame, in a scene from EffectScene
 * reopened before each test. The tests cover the per-frame build budget, rebuilding only the
 * sections a placed block touches, when the sun or the moon casts, whether the shadow projection
 * covers shaded points, and one PBR tile per sprite and light level. They also check that effects
 * skip frames while keeping their GPU resources, release those resources when switched off or on
 * disconnect, and resize their screen targets with the window. Most checks read labels of live
 * buffers, textures and passes from Gpu.
 */
package fr.ixrerix.sanctuary.client.shader;

import static fr.ixrerix.sanctuary.client.shader.EffectScene.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.textures.GpuTexture;

import fr.ixrerix.sanctuary.client.panorama.PanoramaCapture;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.Gpu;
import standin.Host;

/** The rules the effects keep across frames: budgets, dirty marking, skips and releases. */
class RenderRulesTest {
    @BeforeEach
    void open() {
        // A fresh scene per test, so no live resources or settings leak from one test to the next.
        EffectScene.open();
    }

    @Test
    void sectionsBeyondAFramesBudgetWaitForLaterFrames() {
        // One frame builds at most four shadow and four PBR sections, so neither effect is ready
        // with 50 to build.
        frame();
        int shadows = shadowSections().size();
        int surfaces = Gpu.passes("Sanctuary PBR materials").stream().mapToInt(pass -> pass.draws().size()).sum();
        assertTrue(shadows <= 4, shadows + " shadow sections built in one frame");
        assertTrue(surfaces <= 4, surfaces + " PBR sections built in one frame");
        assertFalse(PixelShadows.ready() || ProceduralPbr.ready());
        frame();
        // The second frame also adds at most four.
        assertTrue(shadowSections().size() <= shadows + 4);
        // The rest follow on later frames, up to every section.
        assertTrue(settle() >= 10);
        assertEquals(SECTIONS, shadowSections().size());
        assertTrue(PixelShadows.ready() && ProceduralPbr.ready() && Bloom.ready());
    }

    @Test
    void aPlacedBlockRebuildsOnlyTheSectionsItTouches() {
        // Settling first means the snapshot taken before placing holds all 50 sections.
        settle();
        // (8, 1, 8) lies inside section 0,0,0, away from any face, so only that section is
        // rebuilt.
        assertEquals(Set.of("0,0,0"), rebuiltAfterPlacing(new BlockPos(8, 1, 8)));
        // On a section face, the neighbour across it is rebuilt too, on either side of zero.
        assertEquals(Set.of("0,0,0", "1,0,0"), rebuiltAfterPlacing(new BlockPos(15, 1, 8)));
        // x -1 lies in section -1, on its face toward x 0, so section 0 is rebuilt as well.
        assertEquals(Set.of("-1,0,0", "0,0,0"), rebuiltAfterPlacing(new BlockPos(-1, 1, 8)));
        // Below the grass and on a chunk border: both layers of both chunks.
        assertEquals(Set.of("0,-1,-2", "0,0,-2", "0,-1,-1", "0,0,-1"), rebuiltAfterPlacing(new BlockPos(8, -1, -16)));
    }

    /** Places stone there and renders until rebuilt: the shadow sections rebuilt, with as many PBR ones. */
    private static Set<String> rebuiltAfterPlacing(BlockPos pos) {
        // A rebuilt section gets a new buffer object, so comparing buffers by identity with this
        // snapshot finds the rebuilds.
        Map<String, GpuBuffer> before = shadowSections();
        Set<GpuBuffer> surfaces = vertexBuffers("Sanctuary PBR materials");
        place(pos, Blocks.STONE);
        // Settling renders until every effect is ready again, so all rebuilds have finished.
        settle();
        Set<String> rebuilt = shadowSections().entrySet().stream().filter(entry -> entry.getValue() != before.get(entry.getKey()))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
        // Placing stone neither adds nor drops a section, so every key compared had a buffer
        // before.
        assertEquals(before.keySet(), shadowSections().keySet());
        Set<GpuBuffer> now = vertexBuffers("Sanctuary PBR materials");
        now.removeAll(surfaces);
        // Each rebuilt shadow section must come with exactly one new PBR vertex buffer.
        assertEquals(rebuilt.size(), now.size());
        return rebuilt;
    }

    private static Set<GpuBuffer> vertexBuffers(String pass) {
        // pass fails unless exactly one pass has the label; a HashSet is returned so callers can
        // remove from it.
        return pass(pass).draws().stream().map(draw -> draw.vertices().buffer()).collect(Collectors.toCollection(HashSet::new));
    }

    @Test
    void theMoonCastsOnlyOnceTheSunIsDownAndNothingCastsAtTheHorizon() {
        // 11500: the sun low toward -x yet still above 0.08, so it casts, weakly.
        ClientDriver.setTime(11500);
        settle();
        Gpu.Pass evening = pass("Sanctuary pixel shadows");
        // Offset 144 holds the light direction's x and 156 its strength; a negative x here means
        // the sun is toward -x.
        assertTrue(uniform(evening, "PixelShadows", 144) < 0, "sun direction x");
        // Weaker than the sun's full 0.38 at noon, yet above zero.
        assertTrue(uniform(evening, "PixelShadows", 156) > 0 && uniform(evening, "PixelShadows", 156) < 0.38f);
        // 13500: the sun set, the full moon risen toward +x, casting at the moon's 0.10.
        ClientDriver.setTime(13500);
        frame();
        Gpu.Pass night = pass("Sanctuary pixel shadows");
        // The light now comes from the moon, on the +x side.
        assertTrue(uniform(night, "PixelShadows", 144) > 0, "moon direction x");
        assertEquals(0.10f, uniform(night, "PixelShadows", 156), 1e-6);
        // Sunrise: both at the horizon, the frame is skipped and the map kept for the day.
        ClientDriver.setTime(24000);
        frame();
        // At the horizon nothing casts: no depth pass runs, yet the shadow map stays allocated.
        assertFalse(PixelShadows.applied());
        assertTrue(Gpu.passes("Sanctuary celestial depth").isEmpty());
        assertNotNull(PixelShadows.shadowMap());
    }

    @Test
    void theShadowMapHoldsEveryShadedPointWhereverTheCameraSitsAroundItsAnchor() {
        // Sun at 45 degrees, camera 7.9 blocks off its anchor on x and y, distance 16: a point
        // 15.9 blocks from the camera across the light is still shaded, so it must land in the map.
        Matrix4f light = new ShadowProjection().matrix(new Vector3f(-0.7071f, 0.7071f, 0), 16, 1024, 0, 0, 0, true);
        // 7.9 + 15.9 × 0.7071 ≈ 19.14 on both x and y: the camera offset plus the point's distance
        // along the direction across the 45-degree light.
        float across = 7.9f + 15.9f * 0.7071f;
        Vector4f clip = light.transform(new Vector4f(across, across, 0, 1));
        // The point is inside the map when its clip x and y, divided by w, both lie within -1 to
        // 1.
        assertTrue(Math.abs(clip.x / clip.w) <= 1 && Math.abs(clip.y / clip.w) <= 1, clip.toString());
    }

    @Test
    void aSpriteShownByABlockGivingLightAndByOneGivingNoneGetsATileForEach() {
        TextureAtlasSprite sprite = ((TextureAtlas) Minecraft.getInstance().getTextureManager()
                .getTexture(TextureAtlas.LOCATION_BLOCKS)).getSprite(Identifier.withDefaultNamespace("block/glowstone"));
        try (PbrMaterials materials = new PbrMaterials()) {
            // The same glowstone sprite on a block giving light and on one giving none must get
            // two different slots.
            assertNotEquals(materials.slot(sprite, Blocks.GLOWSTONE.defaultBlockState()),
                    materials.slot(sprite, Blocks.STONE.defaultBlockState()));
        }
    }

    @Test
    void underWaterInANetherSkyOrInAPanoramaTheEffectsSkipButKeepTheirTargets() {
        settle();
        // Labels of all live Sanctuary resources, compared after the skipped frame to show nothing
        // was released.
        List<String> kept = live("Sanctuary");
        ClientDriver.setFog(FogType.WATER);
        frame();
        // Under water only the level pass runs.
        assertEquals(List.of("level"), labels());
        assertFalse(PixelShadows.applied() || ProceduralPbr.applied() || EdgeHighlights.applied() || Bloom.applied());
        assertEquals(kept, live("Sanctuary"));

        ClientDriver.setFog(FogType.NONE);
        ClientDriver.setSkybox(DimensionType.Skybox.NETHER);
        frame();
        // With a Nether sky the shadows and PBR skip while edge highlights and bloom still apply.
        assertFalse(PixelShadows.applied() || ProceduralPbr.applied());
        assertTrue(EdgeHighlights.applied() && Bloom.applied());
        assertTrue(Gpu.passes("Sanctuary celestial depth").isEmpty() && Gpu.passes("Sanctuary PBR materials").isEmpty());

        ClientDriver.setSkybox(DimensionType.Skybox.OVERWORLD);
        PanoramaCapture.setRendering(true);
        frame();
        // While a panorama renders, every effect skips.
        assertEquals(List.of("level"), labels());
        PanoramaCapture.setRendering(false);
        frame();
        // Once the panorama ends, the effects apply again without reopening the scene.
        assertTrue(PixelShadows.applied() && ProceduralPbr.applied());
    }

    @Test
    void switchingAnEffectOffReleasesItsTargetsAndBuffers() {
        // With SSGI on as well, every effect holds resources, so each switch-off below has
        // something to release.
        VanillaLight.setSsgi(true);
        settle();
        Set<GpuBuffer> surfaces = vertexBuffers("Sanctuary PBR materials");
        // Buffers captured now are checked as closed once their effect is off.
        Set<GpuBuffer> emitters = vertexBuffers("Sanctuary visible emitters");
        assertFalse(live("Sanctuary celestial shadows").isEmpty() || live("Sanctuary PBR materials").isEmpty()
                || live("Sanctuary emission masks").isEmpty());

        VanillaLight.setPixelShadows(false);
        frame();
        assertEquals(List.of(), live("Sanctuary celestial shadows"));
        assertEquals(List.of(), live("Sanctuary shadow terrain"));
        assertEquals(List.of(), live("Sanctuary pixel shadows"));
        assertFalse(PixelShadows.applied());

        VanillaLight.setPbr(false);
        frame();
        assertEquals(List.of(), live("Sanctuary PBR source"));
        assertEquals(List.of(), live("Sanctuary PBR scene"));
        assertEquals(List.of(), live("Sanctuary PBR materials"));
        // Every PBR vertex buffer drawn before is closed, not just dropped from the live list.
        assertTrue(surfaces.stream().allMatch(GpuBuffer::isClosed));
        assertFalse(ProceduralPbr.allocated());

        VanillaLight.setEdgeHighlights(false);
        frame();
        assertEquals(List.of(), live("Sanctuary edge highlights"));

        VanillaLight.setBloom(false);
        VanillaLight.setOreEmission(false);
        // Bloom and ore emission are both switched off before the emission and bloom resources are
        // checked.
        frame();
        assertEquals(List.of(), live("Sanctuary emission"));
        assertEquals(List.of(), live("Sanctuary bloom"));
        assertTrue(emitters.stream().allMatch(GpuBuffer::isClosed));

        VanillaLight.setSsgi(false);
        frame();
        assertEquals(List.of(), live("Sanctuary"));
        // With every effect off, nothing Sanctuary owns is live and only the level pass runs.
        assertEquals(List.of("level"), labels());
    }

    @Test
    void theScreenTargetsFollowAResize() {
        VanillaLight.setSsgi(true);
        settle();
        Host.resize(640, 360);
        frame();
        assertSize(640, 360, "Sanctuary PBR source /");
        assertSize(640, 360, "Sanctuary emission /");
        // The bloom low target is an eighth of the screen on each side: 640 / 8 = 80, 360 / 8 =
        // 45.
        assertSize(80, 45, "Sanctuary bloom low /");
        assertSize(640, 360, "Sanctuary SSGI source /");
        // The SSGI indirect target is half the screen: 320 x 180.
        assertSize(320, 180, "Sanctuary SSGI indirect /");
        assertTrue(PixelShadows.applied() && ProceduralPbr.applied() && Bloom.applied() && ScreenSpaceGI.applied());
    }

    private static void assertSize(int width, int height, String prefix) {
        List<GpuTexture> textures = textures(prefix);
        // An empty match fails, so a target that is missing cannot pass as correctly sized.
        assertFalse(textures.isEmpty(), prefix);
        for (GpuTexture texture : textures) assertEquals(width + "x" + height, texture.width + "x" + texture.height, texture.label);
    }

    @Test
    void disconnectingReleasesEverything() {
        VanillaLight.setSsgi(true);
        settle();
        assertFalse(live("Sanctuary").isEmpty());
        Host.disconnect();
        // Disconnect alone, with every effect still switched on, releases all Sanctuary resources.
        assertEquals(List.of(), live("Sanctuary"));
        assertFalse(PixelShadows.applied() || ProceduralPbr.applied() || EdgeHighlights.applied() || Bloom.applied()
                || ScreenSpaceGI.applied());
    }
}
