// Stand-in for the game's submit collector, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    public final List<RenderType> types = new ArrayList<>();
    private int vertices;

    /**
     * Unlike the game, which queues the geometry to draw later, this runs the renderer at once and
     * keeps only a vertex count.
     */
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        types.add(type);
        renderer.render(pose.last(), new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
            public VertexConsumer setColor(int argb) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv3(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        });
    }

    public int quads() { return vertices / 4; }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }
}
