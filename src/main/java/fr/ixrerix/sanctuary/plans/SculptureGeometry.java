package fr.ixrerix.sanctuary.plans;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Where a carved model sits for a given facing and anchor, and the shape that leaves behind.
 */
public final class SculptureGeometry {
	/** The model turned to its facing, with the horizontal offset its anchor asks for. */
	public record Placement(VoxelSculpture sculpture, int offsetX, int offsetZ) {}

	private SculptureGeometry() {
	}

	public static Placement place(VoxelSculpture sculpture, Direction facing, SculptureAnchor anchor) {
		// The number of quarter turns is counted from south. South, and any non-horizontal
		// direction, gives zero turns.
		int turns = switch (facing) {
			case WEST -> 1;
			case NORTH -> 2;
			case EAST -> 3;
			default -> 0;
		};
		for (int i = 0; i < turns; i++) sculpture = sculpture.rotate();

		// Horizontal bounds of the turned model.
		int minX = 16, minZ = 16;
		int maxX = 0, maxZ = 0;
		for (VoxelSculpture.Cell cell : sculpture.cells()) {
			minX = Math.min(minX, cell.x());
			minZ = Math.min(minZ, cell.z());
			// The maximum is taken one past the last cell, so maxX - minX is a width. Cells at x =
			// 3..7 give 8 - 3 = 5.
			maxX = Math.max(maxX, cell.x() + 1);
			maxZ = Math.max(maxZ, cell.z() + 1);
		}
		return new Placement(
				sculpture, anchor.originX(maxX - minX) - minX, anchor.originZ(maxZ - minZ) - minZ
		);
	}

	public static VoxelShape shape(VoxelSculpture sculpture, Direction facing, SculptureAnchor anchor) {
		Placement placement = place(sculpture, facing, anchor);
		BitSetDiscreteVoxelShape grid = new BitSetDiscreteVoxelShape(
				16, 16, 16
		);
		for (VoxelSculpture.Cell cell : placement.sculpture().cells()) {
			// Cell coordinates plus offset have to stay within 0..15, otherwise fill reaches
			// outside the 16-cell grid. Height is never offset.
			grid.fill(cell.x() + placement.offsetX(), cell.y(), cell.z() + placement.offsetZ());
		}
		return new CubeVoxelShape(grid);
	}
}
