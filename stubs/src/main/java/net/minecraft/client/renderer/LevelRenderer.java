// Stand-in for the game's level renderer, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPassDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class LevelRenderer {
    public static int renderDistance = 8;
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public List<RenderSection> visibleSections() {
        ClientLevel level = minecraft.level;
        List<RenderSection> sections = new ArrayList<>();
        if (level == null) return sections;
        Vec3 camera = minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos;
        int cx = (int) Math.floor(camera.x) >> 4;
        int cz = (int) Math.floor(camera.z) >> 4;
        for (int x = cx - renderDistance; x <= cx + renderDistance; x++) {
            for (int z = cz - renderDistance; z <= cz + renderDistance; z++) {
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                for (int y = level.getMinSectionY(); y <= level.getMaxSectionY(); y++) {
                    LevelChunkSection section = chunk.getSection(level.getSectionIndexFromSectionY(y));
                    if (!section.hasOnlyAir()) {
                        sections.add(new RenderSection(SectionPos.asLong(x, y, z), new BlockPos(x << 4, y << 4, z << 4)));
                    }
                }
            }
        }
        return sections;
    }

    public void renderLevel(Matrix4f projection) {
        minecraft.levelExtractor().rebuildDirty();
        LevelRenderState state = minecraft.gameRenderer.gameRenderState().levelRenderState;
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        Vector4f fog = state.cameraRenderState.fogData.color;
        RenderSystem.getDevice().createCommandEncoder().createRenderPass(RenderPassDescriptor.builder(() -> "level")
            .withColorAttachment(main.getColorTextureView(), Optional.of(new Vector4f(fog)))
            .withDepthAttachment(main.getDepthTextureView(), OptionalDouble.of(1.0))
            .build()).close();
    }

    public static final class RenderSection {
        private final long node;
        private final BlockPos origin;

        RenderSection(long node, BlockPos origin) {
            this.node = node;
            this.origin = origin;
        }

        public long getSectionNode() { return node; }
        public BlockPos getRenderOrigin() { return origin; }
    }
}
