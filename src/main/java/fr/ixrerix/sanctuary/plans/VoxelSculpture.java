package fr.ixrerix.sanctuary.plans;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An immutable carved model: coloured cells in a box of 1 to 16 cells a side. Cells are kept
 * sorted by {@link Cell#key()}, so two sculptures with the same cells are equal.
 */
public record VoxelSculpture(String modelId, String name, int width, int height, int depth, List<Cell> cells) {
    /** One filled cell. The colour is ARGB and never 0, which marks an empty cell when packed. */
    public record Cell(int x, int y, int z, int color) {
        public int key() {
            // Four bits per axis with x lowest: (3, 2, 1) gives 3 | 32 | 256 = 291. Each
            // coordinate is below 16, so keys are unique within 0..4095.
            return x | y << 4 | z << 8;
        }
    }

    public VoxelSculpture {
        if (modelId == null || name == null || cells == null) throw new IllegalArgumentException("missing field");
        size(width, height, depth);
        // Sorting makes equality independent of the input order; toList leaves the stored list
        // unmodifiable.
        cells = cells.stream().sorted(Comparator.comparingInt(Cell::key)).toList();
        // 4096 = 16^3 covers every possible key, so a key already seen means two cells at one
        // position.
        boolean[] seen = new boolean[4096];
        for (Cell cell : cells) {
            // The bounds are tested before seen is indexed, so the index always lies in 0..4095.
            if (cell.x() < 0 || cell.x() >= width || cell.y() < 0 || cell.y() >= height
                    || cell.z() < 0 || cell.z() >= depth || cell.color() == 0 || seen[cell.key()]) {
                throw new IllegalArgumentException("bad cell " + cell);
            }
            seen[cell.key()] = true;
        }
    }

    /**
     * One quarter turn seen from above, the turn that takes SOUTH (+z) to WEST (-x): a cell at
     * (x, z) moves to (depth - 1 - z, x), and width and depth swap.
     */
    public VoxelSculpture rotate() {
        List<Cell> turned = new ArrayList<>(cells.size());
        // For width 3 and depth 2, cell (0, y, 0) moves to (1, y, 0); the new width is the old
        // depth.
        for (Cell cell : cells) turned.add(new Cell(depth - 1 - cell.z(), cell.y(), cell.x(), cell.color()));
        return new VoxelSculpture(modelId, name, depth, height, width, turned);
    }

    /** One ARGB int per cell of the box, x fastest, then y, then z; 0 is an empty cell. */
    public int[] packed() {
        int[] voxels = new int[width * height * depth];
        // In a 4x2x3 box, cell (1, 1, 2) lands at 1 + 4 * (1 + 2 * 2) = 21.
        for (Cell cell : cells) voxels[cell.x() + width * (cell.y() + height * cell.z())] = cell.color();
        return voxels;
    }

    public static VoxelSculpture unpack(String modelId, String name, int width, int height, int depth, int[] voxels) {
        size(width, height, depth);
        if (voxels == null || voxels.length != width * height * depth) throw new IllegalArgumentException("voxel count");
        List<Cell> cells = new ArrayList<>();
        for (int i = 0; i < voxels.length; i++) {
            // This inverts the index used by packed: 21 in a 4x2x3 box gives x 1, y 5 % 2 = 1, z
            // 21 / 8 = 2. Zero entries are skipped, so colour 0 never reaches the constructor.
            if (voxels[i] != 0) cells.add(new Cell(i % width, i / width % height, i / (width * height), voxels[i]));
        }
        return new VoxelSculpture(modelId, name, width, height, depth, cells);
    }

    private static void size(int width, int height, int depth) {
        // Each side is 1 to 16, so every cell fits the 4-bit fields of Cell.key.
        if (width < 1 || width > 16 || height < 1 || height > 16 || depth < 1 || depth > 16) {
            throw new IllegalArgumentException("size " + width + "x" + height + "x" + depth);
        }
    }
}
