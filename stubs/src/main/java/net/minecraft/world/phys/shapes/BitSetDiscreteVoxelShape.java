// Stand-in for the game's bit set voxel grid, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

public final class BitSetDiscreteVoxelShape {
    final int xSize, ySize, zSize;
    private final BitSet storage = new BitSet();

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
    }

    private int index(int x, int y, int z) {
        // Out-of-range cells throw here, while the game's isFull and fill don't check.
        if (x < 0 || y < 0 || z < 0 || x >= xSize || y >= ySize || z >= zSize) throw new IndexOutOfBoundsException(x + "," + y + "," + z);
        return (x * ySize + y) * zSize + z;
    }

    public boolean isFull(int x, int y, int z) { return storage.get(index(x, y, z)); }

    public void fill(int x, int y, int z) { storage.set(index(x, y, z)); }
}
