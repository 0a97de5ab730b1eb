/*
 * Builds one vertex mesh per world section from the block quads whose block-atlas sprite maps to a
 * non-empty material slot, for sections in view and within 48 blocks of the camera. Each update()
 * call resets all state when the block model set or level object changes. It then syncs the
 * Section map with the renderer's visible sections and evicts sections not seen for more than 40
 * game ticks. Next it spends up to 3ms advancing a resumable Build, nearest dirty section first,
 * and uploads each finished mesh as an Entry counted against a byte budget. The dirty methods free
 * a section's Entry and flag it, so a later update() rebuilds it.
 */
package fr.ixrerix.sanctuary.client.shader;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Collects the quads of blocks with PBR materials near the camera into one
 * vertex buffer per section, rebuilt incrementally as sections change.
 * Its materials say which blocks count; BloomTerrain tracks its emitters with the same code.
 */
class PbrTerrain implements AutoCloseable {
	/**
	 * Colour packs the tint in RGB and sky light in alpha; UV3 carries the material slot
	 * coordinates that advance() derives from each vertex's position inside its sprite.
	 */
	static final VertexFormat FORMAT = VertexFormat.builder(0)
		.addAttribute("Position", GpuFormat.RGB32_FLOAT)
		.addAttribute("Color", GpuFormat.RGBA8_UNORM)
		.addAttribute("UV0", GpuFormat.RG32_FLOAT)
		.addAttribute("UV3", GpuFormat.RG32_FLOAT)
		.build();
	/** Upper bound on the vertex memory held across all sections, in bytes. */
	private static final long MAX_BYTES = 24L << 20;
	/**
	 * Tracked sections, keyed by the value getSectionNode returns for each visible section.
	 */
	private final Map<Long, Section> sections = new HashMap<>();
	final PbrMaterials materials;
	/**
	 * At most one build in progress, carried across update() calls until its scan finishes or its
	 * section is removed.
	 */
	private Build building;
	/**
	 * Sum of the sizes of every live Entry buffer: added on upload, subtracted in remove, reset in
	 * close.
	 */
	private long bytes;
	/**
	 * Compared by identity with the current model set and level to detect a reload or world
	 * change.
	 */
	private Object models;
	private Object level;
	/**
	 * In-range sections from the last update(), read by settled().
	 */
	private List<Section> visible = List.of();

	/**
	 * Vertex positions are relative to origin; indices is the quad mesh's index count.
	 */
	record Entry(BlockPos origin, GpuBuffer vertices, int indices) {
	}

	PbrTerrain() {
		this(new PbrMaterials());
	}

	PbrTerrain(PbrMaterials materials) {
		this.materials = materials;
	}

	/** Rebuilds within a 3ms budget, nearest first, and returns what to draw. */
	List<Entry> update() {
		Minecraft mc = Minecraft.getInstance();
		BlockStateModelSet current = mc.getModelManager().getBlockStateModelSet();
		// close() frees every buffer and build, so nothing built against old models or another
		// level survives.
		if (models != current || level != mc.level) {
			close();
			models = current;
			level = mc.level;
		}

		Vec3 camera = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.pos;
		// Game time stamps each section as seen; a section is evicted once more than 40 ticks pass
		// without a stamp.
		long frame = mc.level.getGameTime();
		var active = new ArrayList<Section>();
		for (var visible : mc.levelRenderer.visibleSections()) {
			long key = visible.getSectionNode();
			BlockPos origin = visible.getRenderOrigin();
			// Only sections whose centre lies within 48 blocks of the camera.
			if (origin.offset(8, 8, 8).distToCenterSqr(camera) > 48.0 * 48.0) {
				continue;
			}
			// Passing false does not load the chunk; a chunk not yet loaded at FULL status comes
			// back null and is skipped this call.
			LevelChunk chunk = mc.level.getChunkSource().getChunk(origin.getX() >> 4, origin.getZ() >> 4, ChunkStatus.FULL, false);
			if (chunk == null) {
				continue;
			}
			LevelChunkSection storage = chunk.getSection(mc.level.getSectionIndex(origin.getY()));
			// A different storage object replaces the tracked section entirely.
			Section section = sections.get(key);
			if (section == null || section.storage != storage) {
				if (section != null) {
					// Frees the old buffer and cancels any build still reading the old storage.
					remove(section);
				}
				section = new Section(key, origin.immutable(), storage);
				sections.put(key, section);
			}
			section.seen = frame;
			active.add(section);
		}
		visible = active;
		// Sections that leave range or view stop being stamped, and this pass frees their GPU
		// buffers.
		sections.values().removeIf(section -> {
			if (frame - section.seen <= 40) {
				return false;
			}
			remove(section);
			return true;
		});

		long deadline = System.nanoTime() + 3_000_000L;
		// Resumes an unfinished build and counts it, so a carried-over build plus three new
		// ones can run in one call; the loop also ends once the 3ms deadline passes.
		for (int started = building == null ? 0 : 1; System.nanoTime() < deadline;) {
			if (building == null) {
				// Start at most four section builds per call.
				if (started++ >= 4) {
					break;
				}
				// Picks the nearest dirty section each time; finished scans clear the flag, so the
				// same section is not picked twice.
				Section next = active.stream()
					.filter(section -> section.dirty)
					.min(Comparator.comparingDouble(section -> section.origin.distToCenterSqr(camera)))
					.orElse(null);
				if (next == null) {
					break;
				}
				// Sections that cannot hold any candidate block are skipped without building.
				if (!next.storage.maybeHas(materials::candidate)) {
					next.dirty = false;
					continue;
				}
				building = new Build(next);
			}
			// False means the deadline passed mid-scan; the build stays in building and resumes
			// from its cursor on the next call.
			if (!advance(building, deadline)) {
				break;
			}
			Build done = building;
			building = null;
			// Closing the build releases its ByteBufferBuilder once the mesh is uploaded or
			// dropped.
			try (done) {
				// Cleared even when nothing is uploaded, so an empty, overflowing or over-budget
				// section waits for a new dirty call before it is retried.
				done.section.dirty = false;
				if (done.quads <= 0 || done.overflow) {
					continue;
				}
				try (MeshData mesh = done.out.buildOrThrow()) {
					long size = mesh.vertexBuffer().remaining();
					// A mesh that would push the total past MAX_BYTES is dropped, and its section
					// stays without an entry.
					if (bytes + size > MAX_BYTES) {
						continue;
					}
					GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Sanctuary PBR surfaces", 40, mesh.vertexBuffer());
					int count = mesh.drawState().indexCount();
					// Grows the shared sequential quad index buffer to at least count indices, so
					// this entry can be drawn with it.
					RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS).getBuffer(count);
					done.section.entry = new Entry(done.section.origin, buffer, count);
					bytes += buffer.size();
				}
			}
		}
		// Sections without an entry (unbuilt, empty, overflowing or over budget) are left out.
		return active.stream().map(section -> section.entry).filter(Objects::nonNull).toList();
	}

	/**
	 * Scans the section's 4096 blocks in cursor order and appends their quads to build.out.
	 * Returns true when the scan ends or the 16384-quad cap is hit, and false when the deadline
	 * passes first.
	 */
	private boolean advance(Build build, long deadline) {
		Minecraft mc = Minecraft.getInstance();
		BlockStateModelSet models = mc.getModelManager().getBlockStateModelSet();
		var parts = new ArrayList<BlockStateModelPart>();
		// Reseeded per block with state.getSeed(pos), so model variant choice repeats identically
		// across rebuilds.
		RandomSource random = RandomSource.create();
		while (build.cursor < 4096) {
			int i = build.cursor++;
			// The cursor is y*256 + z*16 + x; for example, 300 decodes to x=12, z=2, y=1.
			int x = i & 15;
			int z = i >> 4 & 15;
			int y = i >> 8;
			BlockState state = build.section.storage.getBlockState(x, y, z);
			if (materials.candidate(state)) {
				BlockPos pos = build.section.origin.offset(x, y, z);
				parts.clear();
				random.setSeed(state.getSeed(pos));
				// Liquid blocks contribute no model parts.
				if (!state.liquid()) {
					models.get(state).collectParts(random, parts);
				}
				var tints = mc.getBlockColors().getTintSources(state);
				Vec3 offset = state.getOffset(pos);
				for (BlockStateModelPart part : parts) {
					// Indices 0 to 5 are the six directions, and 6 (null) fetches the quads that
					// are never culled.
					for (int f = 0; f < 7; f++) {
						Direction face = f == 6 ? null : Direction.values()[f];
						// Skip culled faces whose neighbour is a solid block.
						if (face != null && mc.level.getBlockState(pos.relative(face)).isSolidRender()) {
							continue;
						}
						for (BakedQuad quad : part.getQuads(face)) {
							BakedQuad.MaterialInfo material = quad.materialInfo();
							TextureAtlasSprite sprite = material.sprite();
							if (!sprite.atlasLocation().equals(TextureAtlas.LOCATION_BLOCKS)) {
								continue;
							}
							PbrMaterials.Slot slot = materials.slot(sprite, state);
							if (slot.empty()) {
								continue;
							}
							// Setting overflow makes update() discard the whole mesh; returning
							// true ends the scan at once.
							if (build.quads >= 16384) {
								build.overflow = true;
								return true;
							}
							// Tint colour in RGB, sky light in the alpha byte.
							int tint = 0xffffff;
							int index = material.tintIndex();
							if (index >= 0 && index < tints.size()) {
								tint = tints.get(index).colorInWorld(state, mc.level, pos) & 0xffffff;
							}
							// Light is sampled in front of the face, or at the block itself for
							// unculled quads.
							int sky = mc.level.getBrightness(LightLayer.SKY, face == null ? pos : pos.relative(face));
							// Sky 15 gives alpha 255 and sky 7 gives round(119.0) = 119; masking
							// the tint to 24 bits keeps it from overwriting alpha.
							int color = Math.round(sky / 15.0f * 255.0f) << 24 | tint;
							for (int v = 0; v < 4; v++) {
								Vector3fc vertex = quad.position(v);
								float u = UVPair.unpackU(quad.packedUV(v));
								float vv = UVPair.unpackV(quad.packedUV(v));
								// Position of the vertex inside its sprite, 0 at U0 and 1 at U1; a
								// u halfway between them gives 0.5 for the slot to remap.
								float local = (u - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
								float localV = (vv - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
								// Block coordinates within the section, plus the model vertex and
								// the state's random offset, give section-relative positions.
								build.out.addVertex(x + vertex.x() + (float) offset.x, y + vertex.y() + (float) offset.y, z + vertex.z() + (float) offset.z)
									.setColor(color)
									.setUv(u, vv)
									.setUv3(slot.u(local), slot.v(localV));
							}
							build.quads++;
						}
					}
				}
			}
			// The deadline is checked once per block, so one block may overrun it; the return is
			// true only if that block was the last.
			if (System.nanoTime() >= deadline) {
				return build.cursor == 4096;
			}
		}
		return true;
	}

	/** Marks a single section for rebuild. */
	void dirtySection(int x, int y, int z) {
		// Positions with no tracked section are ignored.
		dirty(sections.get(SectionPos.asLong(x, y, z)));
	}

	/** A block changed; dirties every section within one block of it. */
	void dirty(BlockPos pos) {
		// The shift floors, so x=8 covers only section 0, x=16 covers sections 0 and 1, and x=-1
		// covers sections -1 and 0.
		for (int x = pos.getX() - 1 >> 4; x <= pos.getX() + 1 >> 4; x++) {
			for (int y = pos.getY() - 1 >> 4; y <= pos.getY() + 1 >> 4; y++) {
				for (int z = pos.getZ() - 1 >> 4; z <= pos.getZ() + 1 >> 4; z++) {
					dirty(sections.get(SectionPos.asLong(x, y, z)));
				}
			}
		}
	}

	/** Dirties every tracked section in the chunk column and its neighbours. */
	void dirtyChunk(int x, int z) {
		for (var section : sections.values()) {
			// Chunk coordinates come from each section's origin, so this checks every tracked
			// section in the 3x3 chunk area.
			if (Math.abs((section.origin.getX() >> 4) - x) <= 1 && Math.abs((section.origin.getZ() >> 4) - z) <= 1) {
				dirty(section);
			}
		}
	}

	/**
	 * The built buffer is freed at once, so stale geometry is not drawn while the section waits
	 * for a rebuild.
	 */
	private void dirty(Section section) {
		if (section != null) {
			remove(section);
			section.dirty = true;
		}
	}

	private void remove(Section section) {
		// Cancels a build that would otherwise finish into a section that has been removed or
		// reset.
		if (building != null && building.section == section) {
			building.close();
			building = null;
		}
		if (section.entry != null) {
			bytes -= section.entry.vertices.size();
			section.entry.vertices.close();
			section.entry = null;
		}
	}

	/** No section in view is still waiting to be built. */
	boolean settled() {
		return building == null && visible.stream().noneMatch(section -> section.dirty);
	}

	@Override
	public void close() {
		if (building != null) {
			building.close();
			building = null;
		}
		sections.values().forEach(this::remove);
		sections.clear();
		visible = List.of();
		// The materials passed in are closed along with the terrain.
		materials.close();
		level = null;
		models = null;
		bytes = 0;
	}

	private static final class Section {
		final long key;
		final BlockPos origin;
		final LevelChunkSection storage;
		long seen;
		/**
		 * Starts true, so every newly tracked section is queued for a build.
		 */
		boolean dirty = true;
		Entry entry;

		Section(long key, BlockPos origin, LevelChunkSection storage) {
			this.key = key;
			this.origin = origin;
			this.storage = storage;
		}
	}

	private static final class Build implements AutoCloseable {
		final Section section;
		/**
		 * 64 KiB initial capacity for the mesh's vertex bytes.
		 */
		final ByteBufferBuilder buffer = new ByteBufferBuilder(64 << 10);
		final BufferBuilder out = new BufferBuilder(buffer, PrimitiveTopology.QUADS, FORMAT);
		/**
		 * Next block index to scan, from 0 to 4096.
		 */
		int cursor;
		int quads;
		boolean overflow;

		Build(Section section) {
			this.section = section;
		}

		@Override
		public void close() {
			buffer.close();
		}
	}
}
