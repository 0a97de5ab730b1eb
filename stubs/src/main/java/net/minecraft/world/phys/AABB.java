// Stand-in for the game's axis-aligned box, written from the mod's calls.
package net.minecraft.world.phys;

import java.util.Arrays;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        minX = Math.min(x0, x1);
        minY = Math.min(y0, y1);
        minZ = Math.min(z0, z1);
        maxX = Math.max(x0, x1);
        maxY = Math.max(y0, y1);
        maxZ = Math.max(z0, z1);
    }

    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    private double[] values() { return new double[] {minX, minY, minZ, maxX, maxY, maxZ}; }

    @Override
    public boolean equals(Object o) { return o instanceof AABB b && Arrays.equals(b.values(), values()); }

    @Override
    public int hashCode() { return Arrays.hashCode(values()); }

    /**
     * This prints the six bounds as one list, while the game's prints the min and max corners
     * apart.
     */
    @Override
    public String toString() { return "AABB" + Arrays.toString(values()); }
}
