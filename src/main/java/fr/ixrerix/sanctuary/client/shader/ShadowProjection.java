package fr.ixrerix.sanctuary.client.shader;

import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The light-space matrix of the shadow map, with its origin snapped to whole shadow texels. The
 * last matrix is kept and handed out again while the light, the map and the anchor stay the same.
 */
final class ShadowProjection {
    private double[] key;
    private Matrix4f last;

    Matrix4f matrix(Vector3f sun, int distance, int size,
                                double x, double y, double z, boolean zeroToOne) {
        // Every input goes into the key and is compared exactly, so any change to the light, the
        // map or the anchor, even a fraction of a block, recomputes the matrix.
        double[] next = {sun.x, sun.y, sun.z, distance, size, x, y, z, zeroToOne ? 1 : 0};
        if (last == null || !Arrays.equals(key, next)) {
            key = next;
            last = compute(sun, distance, size, x, y, z, zeroToOne);
        }
        // A copy is returned so a caller that mutates the result cannot alter the kept matrix.
        return new Matrix4f(last);
    }

    /** Forgets the kept matrix, so the next call computes it afresh. */
    void reset() {
        key = null;
        last = null;
    }

    private static Matrix4f compute(Vector3f sun, int distance, int size,
                                double x, double y, double z, boolean zeroToOne) {
        // Distance 128 gives extent 144 and a box 288 blocks wide; with size 2048 one texel is
        // then 0.140625 blocks.
        float extent = distance + 16;
        // The eye sits four times the padded distance back along the sun direction, and the far
        // plane twice that, so terrain behind the camera still casts into view.
        float reach = 4 * (distance + 16);
        Matrix4f view = new Matrix4f().lookAt(sun.x * reach, sun.y * reach, sun.z * reach,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
        // World size of one shadow map texel: the ortho box is 2 * extent wide.
        double texel = 2.0 * extent / size;
        // The anchor's light view x and y, taken from the rotation part of the view only.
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
}
