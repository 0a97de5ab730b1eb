// Stand-in for the game's voxel shape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public VoxelShape move(BlockPos p) { return new VoxelShape(boxes.stream().map(b -> b.move(p.getX(), p.getY(), p.getZ())).toList()); }

    public void forAllBoxes(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) consumer.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /**
     * This returns the stored unmodifiable list, while the game's builds a new mutable list on
     * each call.
     */
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.getFirst();
        double x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
        for (AABB c : boxes) {
            x0 = Math.min(x0, c.minX);
            y0 = Math.min(y0, c.minY);
            z0 = Math.min(z0, c.minZ);
            x1 = Math.max(x1, c.maxX);
            y1 = Math.max(y1, c.maxY);
            z1 = Math.max(z1, c.maxZ);
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
