/*
 * Keeps a box of chunk sections around the camera, stretched along the sun vector, and meshes the
 * visible faces of their occluding blocks into one quad vertex buffer per section. Each update
 * call recomputes that box, then reconcile syncs the tracked chunks and sections with what the
 * level has loaded. Dirty sections are then rebuilt nearest first under a time budget through
 * nearestDirty, advance and upload. An unfinished Build is kept in building and resumed on the
 * next call. Upload keeps the summed buffer size under a cap by evicting farther sections, which
 * are marked deferred until memory frees up.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3fc;

/**
 * Builds and caches position and colour quad meshes of nearby terrain sections for shadow rendering, one
 * GPU buffer per 16x16x16 section. All public methods except settled must run on the render
 * thread.
 */
public final class ShadowTerrain implements AutoCloseable {
	public static final int MAX_DISTANCE = 256;
	/**
	 * A build carried over from the previous call counts toward this limit of four started builds.
	 */
	private static final int MAX_SECTIONS_PER_UPDATE = 4;
	private static final long BUILD_NANOS = 3_000_000L;
	private static final long MAX_GPU_BYTES = 96L * 1024 * 1024;
	/**
	 * Besides capping the quads per section, this is also passed as the size argument of each
	 * build's ByteBufferBuilder.
	 */
	private static final int MAX_SECTION_QUADS = 65_536;
	/**
	 * When the cache reaches this size it is cleared entirely rather than trimmed.
	 */
	private static final int MAX_SHAPES = 1024;
	/**
	 * A state whose occlusion shape has more than this many boxes gets a Shape with null boxes,
	 * and any section containing one is skipped whole.
	 */
	private static final int MAX_BOXES = 256;
	/**
	 * Cached so the per-block loops do not copy the values() array on every call.
	 */
	private static final Direction[] DIRECTIONS = Direction.values();

	/**
	 * x, y and z are the block coordinates of the section origin, and the quad vertices are
	 * relative to that origin.
	 */
	public record Entry(int x, int y, int z, GpuBuffer vertices, int indexCount) {}

	/**
	 * Holds the FULL chunks inside bounds, keyed by packed ChunkPos; each scan compares instances
	 * by identity to spot loads, unloads and replacements.
	 */
	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	/**
	 * Keyed by SectionPos.asLong and holding only sections that are not all air.
	 */
	private final Map<Long, Section> sections = new HashMap<>();
	private final Map<BlockState, Shape> shapes = new IdentityHashMap<>();
	private ClientLevel level;
	private Bounds bounds;
	private Build building;
	/**
	 * Running sum of the buffer sizes of live entries, kept by upload and release.
	 */
	private long gpuBytes;
	private List<Entry> entries = List.of();
	private boolean entriesChanged;
	private int cameraSectionX;
	private int cameraSectionY;
	private int cameraSectionZ;

	/**
	 * The sun vector, scaled by twice the distance, widens the box on its signed side. With
	 * distance 64, sun x 0.5 and camera x 0, dx is 64 and radius is 72, so X spans section(-72) =
	 * -5 to section(136) = 8.
	 */
	public List<Entry> update(ClientLevel level, Vec3 camera, int distance, Vector3fc sun) {
		RenderSystem.assertOnRenderThread();
		// A null level frees everything, and the returned list is the empty one set by close.
		if (level == null) {
			close();
			return entries;
		}
		Objects.requireNonNull(camera, "camera");
		if (distance < 0 || distance > MAX_DISTANCE
				|| !Double.isFinite(camera.x) || !Double.isFinite(camera.y) || !Double.isFinite(camera.z)) {
			throw new IllegalArgumentException("Finite camera and shadow distance 0.." + MAX_DISTANCE + " required");
		}
		if (this.level != level) {
			close();
			this.level = level;
		}
		int radius = distance + 8;
		double dx = sun.x() * distance * 2.0F;
		double dy = sun.y() * distance * 2.0F;
		double dz = sun.z() * distance * 2.0F;
		Bounds next = new Bounds(
				section(camera.x - radius + Math.min(0.0, dx)),
				section(camera.x + radius + Math.max(0.0, dx)),
				Math.max(level.getMinSectionY(), section(camera.y - radius + Math.min(0.0, dy))),
				Math.min(level.getMaxSectionY(), section(camera.y + radius + Math.max(0.0, dy))),
				section(camera.z - radius + Math.min(0.0, dz)),
				section(camera.z + radius + Math.max(0.0, dz)));
		int cameraX = section(camera.x);
		int cameraY = section(camera.y);
		int cameraZ = section(camera.z);
		// Eviction picks sections by camera distance, so a move of the camera section or a change
		// of bounds gives deferred sections another chance.
		boolean retryDeferred = !next.equals(bounds) || cameraX != cameraSectionX
				|| cameraY != cameraSectionY || cameraZ != cameraSectionZ;
		// neighbor() returns null outside bounds, so sections on the old or new outer faces were
		// meshed against a different set of neighbours and must be rebuilt.
		if (bounds != null && !next.equals(bounds)) {
			for (Section section : sections.values()) {
				if (bounds.onBoundary(section) || next.onBoundary(section)) {
					dirty(section);
				}
			}
		}
		bounds = next;
		cameraSectionX = cameraX;
		cameraSectionY = cameraY;
		cameraSectionZ = cameraZ;
		reconcile();

		if (retryDeferred) {
			retryDeferred();
		}
		long deadline = System.nanoTime() + BUILD_NANOS;
		int started = building == null ? 0 : 1;
		try {
			while (System.nanoTime() < deadline) {
				if (building == null) {
					if (started == MAX_SECTIONS_PER_UPDATE) {
						break;
					}
					Section section = nearestDirty(camera);
					if (section == null) {
						break;
					}
					building = new Build(section);
					started++;
				}
				// False means the deadline hit partway through a section; building keeps its
				// cursor and resumes next call.
				if (!advance(building, deadline)) {
					break;
				}
				Build finished = building;
				building = null;
				// Closing the Build frees its native byte buffer whether or not upload succeeds.
				try (Build ignored = finished) {
					upload(finished, camera);
				}
			}
		} catch (RuntimeException | Error failure) {
			cancelBuild();
			throw failure;
		}
		return entries();
	}

	/**
	 * The immutable snapshot is rebuilt only after an upload or release changed an entry, in
	 * HashMap iteration order.
	 */
	public List<Entry> entries() {
		RenderSystem.assertOnRenderThread();
		if (entriesChanged) {
			ArrayList<Entry> result = new ArrayList<>();
			for (Section section : sections.values()) {
				if (section.entry != null) {
					result.add(section.entry);
				}
			}
			entries = List.copyOf(result);
			entriesChanged = false;
		}
		return entries;
	}

	/**
	 * Deferred sections are not counted, so this can reach zero while some sections still wait for
	 * GPU budget.
	 */
	public int pendingSections() {
		RenderSystem.assertOnRenderThread();
		int value = 0;
		for (Section section : sections.values()) {
			if (section.dirty && !section.deferred) {
				value++;
			}
		}
		return value;
	}

	public boolean settled() {
		return pendingSections() == 0;
	}

	/**
	 * Takes section coordinates; a section that is not tracked is ignored.
	 */
	public void dirtySection(int x, int y, int z) {
		RenderSystem.assertOnRenderThread();
		Section section = sections.get(SectionPos.asLong(x, y, z));
		if (section != null) {
			dirty(section);
		}
	}

	public void dirtyChunk(int x, int z) {
		RenderSystem.assertOnRenderThread();
		for (Section section : sections.values()) {
			if (section.x == x && section.z == z) {
				dirty(section);
			}
		}
	}

	/**
	 * Clearing deferred makes the section eligible again, and a build already under way for it is
	 * dropped so it restarts with current block data.
	 */
	private void dirty(Section section) {
		section.dirty = true;
		section.deferred = false;
		if (building != null && building.section == section) {
			cancelBuild();
		}
	}

	/**
	 * Runs after bounds is set. It first rescans the chunk columns, dirtying the neighbourhood of
	 * any column whose instance changed. It then removes stale sections and adds new non-air ones,
	 * which start dirty.
	 */
	private void reconcile() {
		var loaded = new HashMap<Long, LevelChunk>();
		// When the vertical range is empty, no chunk is kept, so every tracked section is removed
		// below.
		if (bounds.minY <= bounds.maxY) {
			for (int x = bounds.minX; x <= bounds.maxX; x++) {
				for (int z = bounds.minZ; z <= bounds.maxZ; z++) {
					// Passing false asks only for an already loaded chunk and gives null
					// otherwise.
					LevelChunk chunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
					long key = ChunkPos.pack(x, z);
					if (chunk != null) {
						loaded.put(key, chunk);
					}
					if (chunks.get(key) != chunk) {
						dirtyChunkAndNeighbors(x, z);
					}
				}
			}
		}
		// Columns that left bounds or were unloaded also dirty their neighbours, whose edge faces
		// had been culled against them.
		for (long key : chunks.keySet()) {
			if (!loaded.containsKey(key)) {
				dirtyChunkAndNeighbors(ChunkPos.getX(key), ChunkPos.getZ(key));
			}
		}
		chunks.clear();
		chunks.putAll(loaded);

		boolean freed = false;
		Iterator<Section> iterator = sections.values().iterator();
		while (iterator.hasNext()) {
			Section section = iterator.next();
			LevelChunk chunk = chunks.get(ChunkPos.pack(section.x, section.z));
			// If the column is gone, chunk is null and differs from section.chunk, so the check
			// stops before chunk.getSection is called. A new chunk or storage instance, or a
			// section now all air, also removes the section.
			if (!bounds.contains(section.x, section.y, section.z) || chunk != section.chunk
					|| chunk.getSection(level.getSectionIndexFromSectionY(section.y)) != section.storage
					|| section.storage.hasOnlyAir()) {
				if (building != null && building.section == section) {
					cancelBuild();
				}
				// Any freed buffer may leave room for deferred sections, which are retried after
				// the loop.
				freed |= section.entry != null;
				release(section);
				iterator.remove();
			}
		}
		for (LevelChunk chunk : chunks.values()) {
			int x = chunk.getPos().x();
			int z = chunk.getPos().z();
			for (int y = bounds.minY; y <= bounds.maxY; y++) {
				LevelChunkSection storage = chunk.getSection(level.getSectionIndexFromSectionY(y));
				long key = SectionPos.asLong(x, y, z);
				if (!storage.hasOnlyAir() && !sections.containsKey(key)) {
					sections.put(key, new Section(x, y, z, chunk, storage));
				}
			}
		}
		if (freed) {
			retryDeferred();
		}
	}

	/**
	 * Faces on a column edge depend on the four horizontal neighbour columns.
	 */
	private void dirtyChunkAndNeighbors(int x, int z) {
		dirtyChunk(x, z);
		dirtyChunk(x - 1, z);
		dirtyChunk(x + 1, z);
		dirtyChunk(x, z - 1);
		dirtyChunk(x, z + 1);
	}

	private void retryDeferred() {
		for (Section section : sections.values()) {
			if (section.deferred) {
				section.deferred = false;
				section.dirty = true;
			}
		}
	}

	/**
	 * Compares squared distances to section centres; on a tie the first section in HashMap order
	 * wins.
	 */
	private Section nearestDirty(Vec3 camera) {
		Section nearest = null;
		double best = Double.POSITIVE_INFINITY;
		for (Section section : sections.values()) {
			if (section.dirty && !section.deferred) {
				double distance = section.distanceSquared(camera);
				if (distance < best) {
					best = distance;
					nearest = section;
				}
			}
		}
		return nearest;
	}

	/**
	 * The cursor walks x fastest, then z, then y. For example, 273 gives x 1, z 1, y 1. The
	 * deadline is checked every 32 blocks. True means the section is finished or oversized, and
	 * false means it should resume later.
	 */
	private boolean advance(Build build, long deadline) {
		while (build.cursor < 16 * 16 * 16) {
			int value = build.cursor++;
			int x = value & 15;
			int z = value >> 4 & 15;
			int y = value >> 8;
			Shape shape = shape(build.section.storage.getBlockState(x, y, z));
			if (shape == null) {
				if ((build.cursor & 31) == 0 && System.nanoTime() >= deadline) {
					// If the deadline falls on the very last block, the build still counts as
					// finished.
					return build.cursor == 16 * 16 * 16;
				}
				continue;
			}
			if (shape.boxes == null) {
				build.oversized = true;
				return true;
			}
			// Bit d is set when the neighbour in direction d has a full face toward this block.
			int hidden = 0;
			for (Direction direction : DIRECTIONS) {
				BlockState neighbor = neighbor(build.section, x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
				Shape other = neighbor == null ? null : shape(neighbor);
				if (other != null && (other.fullFaces & 1 << direction.getOpposite().ordinal()) != 0) {
					hidden |= 1 << direction.ordinal();
				}
			}
			for (AABB box : shape.boxes) {
				for (Direction direction : DIRECTIONS) {
					// Only boxes touching the block edge on that side are culled; inner faces of
					// multi-box shapes are kept.
					if ((hidden & 1 << direction.ordinal()) != 0 && atBoundary(box, direction)) {
						continue;
					}
					// Checked before each quad, so a section never exceeds the cap and is dropped
					// whole instead.
					if (build.quads == MAX_SECTION_QUADS) {
						build.oversized = true;
						return true;
					}
					face(build.caster, box, x, y, z, direction);
					build.quads++;
				}
			}
			if ((build.cursor & 31) == 0 && System.nanoTime() >= deadline) {
				return build.cursor == 16 * 16 * 16;
			}
		}
		return true;
	}

	/**
	 * Takes coordinates local to the section, which may be one step outside 0..15. The arithmetic
	 * shift finds the adjacent section, so x -1 maps to section x - 1 and local 15. Null, outside
	 * bounds or in an unloaded column, never hides a face.
	 */
	private BlockState neighbor(Section section, int x, int y, int z) {
		// OR-ing the three values tests that all are non-negative in one comparison.
		if ((x | y | z) >= 0 && x < 16 && y < 16 && z < 16) {
			return section.storage.getBlockState(x, y, z);
		}
		int sx = section.x + (x >> 4);
		int sy = section.y + (y >> 4);
		int sz = section.z + (z >> 4);
		if (!bounds.contains(sx, sy, sz)) {
			return null;
		}
		LevelChunk chunk = chunks.get(ChunkPos.pack(sx, sz));
		return chunk == null ? null : chunk.getSection(level.getSectionIndexFromSectionY(sy))
				.getBlockState(x & 15, y & 15, z & 15);
	}

	private Shape shape(BlockState state) {
		// Air, non-occluding and liquid states give null, so they add no geometry and hide no
		// neighbour faces.
		if (state.isAir() || !state.canOcclude() || state.liquid()) {
			return null;
		}
		Shape cached = shapes.get(state);
		if (cached != null) {
			return cached;
		}
		VoxelShape voxel = state.getOcclusionShape();
		ArrayList<AABB> boxes = new ArrayList<>();
		voxel.forAllBoxes((x0, y0, z0, x1, y1, z1) -> {
			// Collects up to MAX_BOXES + 1 boxes, so that overflow can be detected below.
			if (boxes.size() <= MAX_BOXES) {
				boxes.add(new AABB(x0, y0, z0, x1, y1, z1));
			}
		});
		int fullFaces = 0;
		for (Direction direction : DIRECTIONS) {
			if (Block.isFaceFull(voxel, direction)) {
				fullFaces |= 1 << direction.ordinal();
			}
		}
		Shape result = boxes.size() > MAX_BOXES ? new Shape(null, 0) : new Shape(boxes.toArray(AABB[]::new), fullFaces);
		if (shapes.size() == MAX_SHAPES) {
			shapes.clear();
		}
		shapes.put(state, result);
		return result;
	}

	/**
	 * Bytes of the old entry are released before the budget loop, so a rebuilt section does not
	 * count twice.
	 */
	private void upload(Build build, Vec3 camera) {
		Section section = build.section;
		// An oversized or empty result removes any old entry and marks the section clean. Deferred
		// sections are retried since memory may have been freed.
		if (build.oversized || build.quads == 0) {
			release(section);
			section.dirty = false;
			retryDeferred();
			return;
		}
		try (MeshData mesh = build.vertices.buildOrThrow()) {
			long bytes = mesh.vertexBuffer().remaining();
			long previous = section.entry == null ? 0 : section.entry.vertices.size();
			release(section);
			// Only entries strictly farther than this section are evicted; the victims turn dirty
			// and deferred so they wait for a retry. If none is farther, this section stays dirty
			// and is deferred.
			while (gpuBytes + bytes > MAX_GPU_BYTES) {
				Section farthest = null;
				double far = section.distanceSquared(camera);
				for (Section candidate : sections.values()) {
					double distance = candidate.distanceSquared(camera);
					if (candidate.entry != null && distance > far) {
						farthest = candidate;
						far = distance;
					}
				}
				if (farthest == null) {
					section.deferred = true;
					return;
				}
				release(farthest);
				farthest.dirty = true;
				farthest.deferred = true;
			}
			int indexCount = mesh.drawState().indexCount();
			// Makes sure the shared sequential quad index buffer covers indexCount indices, since
			// entries carry only vertices.
			RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS).getBuffer(indexCount);
			GpuBuffer buffer = RenderSystem.getDevice().createBuffer(
					() -> "Sanctuary shadow terrain " + section.x + "," + section.y + "," + section.z,
					40, mesh.vertexBuffer());
			section.entry = new Entry(section.x << 4, section.y << 4, section.z << 4, buffer, indexCount);
			gpuBytes += buffer.size();
			section.dirty = false;
			entriesChanged = true;
			// A smaller mesh than before frees budget that deferred sections may use.
			if (bytes < previous) {
				retryDeferred();
			}
		}
	}

	private void release(Section section) {
		if (section.entry != null) {
			GpuBuffer buffer = section.entry.vertices;
			gpuBytes -= buffer.size();
			buffer.close();
			section.entry = null;
			entriesChanged = true;
		}
	}

	private void cancelBuild() {
		if (building != null) {
			building.close();
			building = null;
		}
	}

	@Override
	public void close() {
		RenderSystem.assertOnRenderThread();
		cancelBuild();
		for (Section section : sections.values()) {
			release(section);
		}
		sections.clear();
		chunks.clear();
		shapes.clear();
		entries = List.of();
		entriesChanged = false;
		gpuBytes = 0;
		bounds = null;
		level = null;
	}

	private static int section(double coordinate) {
		// Floor rather than truncation, so -1 maps to section -1, not 0.
		return (int) Math.floor(coordinate / 16.0);
	}

	/**
	 * Box coordinates are in block-local units from 0 to 1.
	 */
	private static boolean atBoundary(AABB box, Direction direction) {
		return switch (direction) {
			case DOWN -> box.minY == 0.0;
			case UP -> box.maxY == 1.0;
			case NORTH -> box.minZ == 0.0;
			case SOUTH -> box.maxZ == 1.0;
			case WEST -> box.minX == 0.0;
			case EAST -> box.maxX == 1.0;
		};
	}

	/**
	 * Emits the four corners of one box face, offset by the block position inside the section, in
	 * a fixed order per direction.
	 */
	private static void face(Caster out, AABB box, int x, int y, int z, Direction direction) {
		float x0 = x + (float) box.minX;
		float x1 = x + (float) box.maxX;
		float y0 = y + (float) box.minY;
		float y1 = y + (float) box.maxY;
		float z0 = z + (float) box.minZ;
		float z1 = z + (float) box.maxZ;
		switch (direction) {
			case DOWN -> {
				out.addVertex(x0, y0, z0);
				out.addVertex(x1, y0, z0);
				out.addVertex(x1, y0, z1);
				out.addVertex(x0, y0, z1);
			}
			case UP -> {
				out.addVertex(x0, y1, z0);
				out.addVertex(x0, y1, z1);
				out.addVertex(x1, y1, z1);
				out.addVertex(x1, y1, z0);
			}
			case NORTH -> {
				out.addVertex(x0, y0, z0);
				out.addVertex(x0, y1, z0);
				out.addVertex(x1, y1, z0);
				out.addVertex(x1, y0, z0);
			}
			case SOUTH -> {
				out.addVertex(x0, y0, z1);
				out.addVertex(x1, y0, z1);
				out.addVertex(x1, y1, z1);
				out.addVertex(x0, y1, z1);
			}
			case WEST -> {
				out.addVertex(x0, y0, z0);
				out.addVertex(x0, y0, z1);
				out.addVertex(x0, y1, z1);
				out.addVertex(x0, y1, z0);
			}
			case EAST -> {
				out.addVertex(x1, y0, z0);
				out.addVertex(x1, y1, z0);
				out.addVertex(x1, y1, z1);
				out.addVertex(x1, y0, z1);
			}
		}
	}

	private record Bounds(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
		boolean contains(int x, int y, int z) {
			return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
		}

		/**
		 * True for a section lying on any of the six faces of the box.
		 */
		boolean onBoundary(Section section) {
			return section.x == minX || section.x == maxX
					|| section.y == minY || section.y == maxY
					|| section.z == minZ || section.z == maxZ;
		}
	}

	private record Shape(AABB[] boxes, int fullFaces) {}

	/**
	 * Writes each corner with the caster colour, opaque white. The depth pass stores its red in the
	 * R8 SunMaterial target, so the texels a caster covers read 1 and the rest keep the cleared 0.
	 */
	private record Caster(BufferBuilder builder) {
		void addVertex(float x, float y, float z) {
			builder.addVertex(x, y, z).setColor(-1);
		}
	}

	/**
	 * The chunk and storage instances are captured at creation; reconcile drops the section when
	 * either changes. A new section starts dirty.
	 */
	private static final class Section {
		final int x;
		final int y;
		final int z;
		final LevelChunk chunk;
		final LevelChunkSection storage;
		Entry entry;
		boolean dirty = true;
		boolean deferred;

		Section(int x, int y, int z, LevelChunk chunk, LevelChunkSection storage) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.chunk = chunk;
			this.storage = storage;
		}

		double distanceSquared(Vec3 camera) {
			double dx = x * 16.0 + 8.0 - camera.x;
			double dy = y * 16.0 + 8.0 - camera.y;
			double dz = z * 16.0 + 8.0 - camera.z;
			return dx * dx + dy * dy + dz * dz;
		}
	}

	/**
	 * Owns a native byte buffer that must be closed after upload or cancellation.
	 */
	private static final class Build implements AutoCloseable {
		final Section section;
		final ByteBufferBuilder bytes = new ByteBufferBuilder(MAX_SECTION_QUADS);
		final BufferBuilder vertices = new BufferBuilder(bytes, PrimitiveTopology.QUADS,
				DefaultVertexFormat.POSITION_COLOR);
		final Caster caster = new Caster(vertices);
		int cursor;
		int quads;
		boolean oversized;

		Build(Section section) {
			this.section = section;
		}

		@Override
		public void close() {
			bytes.close();
		}
	}
}
