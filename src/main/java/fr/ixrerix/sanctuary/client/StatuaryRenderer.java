package fr.ixrerix.sanctuary.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import fr.ixrerix.sanctuary.SanctuaryMod;
import fr.ixrerix.sanctuary.mixin.client.SpecialModelsAccess;
import fr.ixrerix.sanctuary.plans.SculptureAnchor;
import fr.ixrerix.sanctuary.plans.SculptureGeometry;
import fr.ixrerix.sanctuary.plans.Statuary;
import fr.ixrerix.sanctuary.plans.StatuaryEntity;
import fr.ixrerix.sanctuary.plans.VoxelSculpture;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws carved sculptures as one quad per exposed cell face, both for the placed block and, through
 * a special model renderer, for the item.
 */
public final class StatuaryRenderer implements BlockEntityRenderer<StatuaryEntity, StatuaryRenderer.State> {
	/** A single exposed face of one cell, tinted with the cell's color. */
	record Quad(float x, float y, float z, int side, int color) {}

	/** Everything the mesh depends on: the model, its facing and its anchor. */
	private record Placement(VoxelSculpture sculpture, Direction facing, SculptureAnchor anchor) {}

	/** Recently used meshes, least recently used evicted past 32 entries. */
	private static final Map<Placement, List<Quad>> MESHES = new LinkedHashMap<>(32, 0.75F, true);

	/** Sculptures decoded from item block entity data, least recently used evicted past 64 entries. */
	private static final Map<TypedEntityData<?>, VoxelSculpture> ITEMS = new LinkedHashMap<>(32, 0.75F, true);

	/**
	 * The six faces as four corners each (in cell units), followed by the outward normal.
	 */
	private static final float[][] FACES = {
			{0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, -1}, // north
			{1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1},  // south
			{0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, -1, 0, 0}, // west
			{1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0},  // east
			{0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0},  // up
			{0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, -1, 0}  // down
	};

	/** The neighbour to test for each entry of {@link #FACES}, in the same order. */
	private static final int[][] STEP = {
			{0, 0, -1}, {0, 0, 1},
			{-1, 0, 0}, {1, 0, 0},
			{0, 1, 0}, {0, -1, 0}
	};

	/** The mesh extracted for rendering. */
	public static final class State extends BlockEntityRenderState {
		List<Quad> mesh = List.of();
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(StatuaryEntity entity, State state, float delta, Vec3 cameraPos,
	                               ModelFeatureRenderer.CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(entity, state, delta, cameraPos, breakProgress);
		state.mesh = mesh(
				entity.sculpture(), entity.getBlockState().getValue(Statuary.FACING),
				entity.getBlockState().getValue(Statuary.ANCHOR)
		);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		draw(state.mesh, pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY);
	}

	/**
	 * The exposed faces: every cell face whose neighbour is empty or lies outside the 16x16x16 grid.
	 */
	private static List<Quad> mesh(VoxelSculpture sculpture, Direction facing, SculptureAnchor anchor) {
		// Without a sculpture there is no mesh, and nothing is cached for the null case.
		if (sculpture == null) return List.of();

		// The key holds facing and anchor as well as the model, because the same model turned or
		// anchored differently yields different quads.
		Placement key = new Placement(sculpture, facing, anchor);
		List<Quad> cached = MESHES.get(key);
		if (cached != null) return cached;

		// The mesh is built from the turned model and offset only X and Z, so anchoring never
		// lifts a sculpture vertically.
		SculptureGeometry.Placement placement = SculptureGeometry.place(sculpture, facing, anchor);
		sculpture = placement.sculpture();
		// The grid has 4096 bits, one per cell of 16x16x16, indexed as x | y << 4 | z << 8, which
		// matches the test below.
		BitSet occupied = new BitSet(4096);
		for (VoxelSculpture.Cell cell : sculpture.cells()) occupied.set(cell.key());

		ArrayList<Quad> quads = new ArrayList<>();
		float ox = placement.offsetX() / 16f;
		float oz = placement.offsetZ() / 16f;
		for (VoxelSculpture.Cell cell : sculpture.cells()) {
			for (int side = 0; side < 6; side++) {
				int[] step = STEP[side];
				int x = cell.x() + step[0];
				int y = cell.y() + step[1];
				int z = cell.z() + step[2];
				// The bounds check has to come before the bit lookup. An out-of-range neighbour
				// such as x = 16 would otherwise alias into another cell's bit, for example x = 16
				// with y = 0 reads the bit of x = 0, y = 1.
				if (x < 0 || x >= 16 || y < 0 || y >= 16
						|| z < 0 || z >= 16 || !occupied.get(x | y << 4 | z << 8)) {
					// Positions are in block units, one cell being 1/16. A cell at x = 8 with an
					// offset of 2 starts at (2 + 8) / 16 = 0.625.
					quads.add(new Quad(ox + cell.x() / 16f, cell.y() / 16f, oz + cell.z() / 16f, side, cell.color()));
				}
			}
		}

		// The cached list is immutable because the same instance is handed to every render state
		// and item that shares this placement.
		cached = List.copyOf(quads);
		MESHES.put(key, cached);
		// The map runs in access order, so its first key is the least recently used. Removing one
		// entry after each insert keeps it at 32.
		if (MESHES.size() > 32) MESHES.remove(MESHES.keySet().iterator().next());
		return cached;
	}

	private static void draw(List<Quad> mesh, PoseStack pose, SubmitNodeCollector collector, int light, int overlay) {
		// An empty mesh submits no geometry at all.
		if (mesh.isEmpty()) return;

		collector.submitCustomGeometry(pose, RenderTypes.entitySolid(SanctuaryMod.id("textures/misc/sculpture_white.png")), (matrix, vertices) -> {
			for (Quad quad : mesh) {
				float[] face = FACES[quad.side];
				for (int i = 0; i < 4; i++) {
					vertices.addVertex(matrix,
									quad.x + face[i * 3] / 16f,
									quad.y + face[i * 3 + 1] / 16f,
									quad.z + face[i * 3 + 2] / 16f)
							.setColor(quad.color)
							.setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 1 : 0)
							.setOverlay(overlay)
							.setLight(light)
							.setNormal(matrix, face[12], face[13], face[14]);
				}
			}
		});
	}

	/** Renders the sculpture carried in an item's block entity data. */
	public static final class ItemRenderer implements SpecialModelRenderer<List<Quad>> {
		@Override
		public List<Quad> extractArgument(ItemStack stack) {
			// Items with no block entity data draw nothing.
			TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
			if (data == null) return List.of();

			// Decoded sculptures are kept per data value, so the stack is decoded again only when
			// its data changes or after eviction.
			VoxelSculpture sculpture = ITEMS.get(data);
			if (sculpture == null) {
				sculpture = StatuaryEntity.sculpture(stack);
				if (sculpture == null) return List.of();
				ITEMS.put(data, sculpture);
				// This uses the same access-order eviction as the mesh cache, capped at 64
				// entries.
				if (ITEMS.size() > 64) ITEMS.remove(ITEMS.keySet().iterator().next());
			}

			// Items always draw as facing south with a centered anchor, which is the block's
			// default state.
			return mesh(sculpture, Direction.SOUTH, SculptureAnchor.CENTER);
		}

		@Override
		public void submit(
				List<Quad> mesh, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean foil, int outline
		) {
			draw(mesh, pose, collector, light, overlay);
		}

		@Override
		public void getExtents(Consumer<Vector3fc> out) {
			// The full block cube.
			out.accept(new Vector3f(0, 0, 0));
			// The extents are the full unit cube whatever the carving, so they do not depend on
			// the mesh.
			out.accept(new Vector3f(1, 1, 1));
		}
	}

	public record Unbaked() implements SpecialModelRenderer.Unbaked<List<Quad>> {
		public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

		@Override
		public MapCodec<Unbaked> type() {
			return CODEC;
		}

		@Override
		public SpecialModelRenderer<List<Quad>> bake(SpecialModelRenderer.BakingContext context) {
			return new ItemRenderer();
		}
	}

	public static void register() {
		// One renderer instance serves every statuary block entity. Its mesh cache is static and
		// shared with the item renderer.
		BlockEntityRendererRegistry.register(Statuary.TYPE, context -> new StatuaryRenderer());

		// Added to the special model type map through a mixin accessor.
		SpecialModelsAccess.sanctuary$types().put(SanctuaryMod.id("statuary"), Unbaked.CODEC);
	}
}
