// Stand-in for the game's level renderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPassDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class LevelRenderer {
    /** In chunks. */
    public static int renderDistance = 8;
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Every non-empty loaded section within the render distance of the camera. */
    public List<RenderSection> visibleSections() {
        var level = minecraft.level;
        List<RenderSection> sections = new ArrayList<>();
        Vec3 camera = minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos;
        int cx = (int) Math.floor(camera.x) >> 4, cz = (int) Math.floor(camera.z) >> 4;
        for (int x = cx - renderDistance; level != null && x <= cx + renderDistance; x++)
            for (int z = cz - renderDistance; z <= cz + renderDistance; z++) {
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                for (int y = level.getMinSectionY(); chunk != null && y <= level.getMaxSectionY(); y++)
                    if (!chunk.getSection(level.getSectionIndexFromSectionY(y)).hasOnlyAir())
                        sections.add(new RenderSection(SectionPos.asLong(x, y, z), new BlockPos(x << 4, y << 4, z << 4)));
            }
        return sections;
    }

    /** Rebuilds the dirty sections, then draws the level: one pass "level" clearing the main target to the fog colour and far depth. */
    public void renderLevel(Matrix4f projection) {
        minecraft.levelExtractor().rebuildDirty();
        var main = minecraft.gameRenderer.mainRenderTarget();
        Vector4f fog = minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.fogData.color;
        // The pass is closed at once, so only the clear happens; the game draws terrain, entities
        // and more here.
        RenderSystem.getDevice().createCommandEncoder().createRenderPass(RenderPassDescriptor.builder(() -> "level")
            .withColorAttachment(main.getColorTextureView(), Optional.of(new Vector4f(fog)))
            .withDepthAttachment(main.getDepthTextureView(), OptionalDouble.of(1.0)).build()).close();
    }

    public record RenderSection(long getSectionNode, BlockPos getRenderOrigin) {}
}
