// Stand-in for the game's submit collector: only what the mod calls; it records what is submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector3f;

/** Runs each custom geometry submission at once into a consumer that keeps its vertices. */
public class SubmitNodeCollector {
    private final List<Geometry> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        Geometry geometry = new Geometry(type, new ArrayList<>(), new ArrayList<>());
        renderer.render(pose.last(), geometry.consumer());
        submitted.add(geometry);
    }

    public List<Geometry> submitted() {
        return submitted;
    }

    /** Quads submitted so far (four vertices each). */
    public int quads() {
        return submitted.stream().mapToInt(g -> g.positions().size() / 4).sum();
    }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }

    /** One submission: its render type, vertex positions (after the pose) and colours. */
    public record Geometry(RenderType type, List<Vector3f> positions, List<Integer> colors) {
        VertexConsumer consumer() {
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    positions.add(new Vector3f(x, y, z));
                    return this;
                }

                public VertexConsumer setColor(int argb) {
                    colors.add(argb);
                    return this;
                }

                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                public VertexConsumer setUv3(float u, float v) {
                    return this;
                }

                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                public VertexConsumer setLight(int light) {
                    return this;
                }

                public VertexConsumer setNormal(float x, float y, float z) {
                    return this;
                }
            };
        }
    }
}
