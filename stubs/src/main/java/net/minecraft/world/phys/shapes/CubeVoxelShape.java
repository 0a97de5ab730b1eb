// Stand-in for the game's grid-backed shape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.*;

import net.minecraft.world.phys.AABB;

/** The filled cells of a grid spanning one block, merged greedily into boxes: x runs, then z, then y. */
public final class CubeVoxelShape extends VoxelShape {
    public CubeVoxelShape(BitSetDiscreteVoxelShape grid) { super(boxes(grid)); }

    private static List<AABB> boxes(BitSetDiscreteVoxelShape g) {
        int nx = g.xSize, ny = g.ySize, nz = g.zSize;
        boolean[][][] done = new boolean[nx][ny][nz];
        List<AABB> out = new ArrayList<>();
        for (int y = 0; y < ny; y++) for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) {
            if (done[x][y][z] || !g.isFull(x, y, z)) continue;
            int x1 = x + 1, z1 = z + 1, y1 = y + 1;
            while (x1 < nx && free(g, done, x1, x1 + 1, y, y + 1, z, z + 1)) x1++;
            while (z1 < nz && free(g, done, x, x1, y, y + 1, z1, z1 + 1)) z1++;
            while (y1 < ny && free(g, done, x, x1, y1, y1 + 1, z, z1)) y1++;
            for (int a = x; a < x1; a++) for (int b = y; b < y1; b++) for (int c = z; c < z1; c++) done[a][b][c] = true;
            out.add(new AABB((double) x / nx, (double) y / ny, (double) z / nz, (double) x1 / nx, (double) y1 / ny, (double) z1 / nz));
        }
        return out;
    }

    private static boolean free(BitSetDiscreteVoxelShape g, boolean[][][] done, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int a = x0; a < x1; a++) for (int b = y0; b < y1; b++) for (int c = z0; c < z1; c++)
            if (done[a][b][c] || !g.isFull(a, b, c)) return false;
        return true;
    }
}
