// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Holds a single pose; the game's PoseStack is a stack with pushPose and popPose.
 */
public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f(), new Matrix3f());

    public Pose last() { return pose; }
    public void translate(double x, double y, double z) { pose.pose().translate((float) x, (float) y, (float) z); }

    public record Pose(Matrix4f pose, Matrix3f normal) {}
}
