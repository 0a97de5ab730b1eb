/*
 * Registers the sculpture block and item, the clay workshop block and item, the sculpture block
 * entity type and the workshop menu type as static fields when the class loads. register() then
 * lists the workshop item in the functional blocks tab and wires the serverbound selection
 * payload. Each time a workshop is opened, allowed() is checked and the menu gets a fresh random
 * token. A selection is applied only when the player's open menu matches both its container id and
 * that token. The sculpture block takes its outline from its block entity, turns and mirrors
 * FACING and ANCHOR together, and drops or clones the item built by its entity.
 */
package fr.ixrerix.sanctuary.plans;

import fr.ixrerix.sanctuary.SanctuaryMod;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Statuary {
	/**
	 * Reuses the vanilla horizontal facing, so only four directions exist; SculptureGeometry.place
	 * maps them to zero to three quarter turns.
	 */
	public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final EnumProperty<SculptureAnchor> ANCHOR = EnumProperty.create("anchor", SculptureAnchor.class);

	/**
	 * Static fields initialize top-down, so BLOCK is assigned before ITEM and TYPE read it.
	 */
	public static final Block BLOCK = block("statuary", new SculptureBlock());
	/**
	 * blockItem compares against BLOCK by identity, so this item becomes a SculptureItem.
	 */
	public static final Item ITEM = blockItem("statuary", BLOCK);

	public static final Block WORKSHOP = block("clay_workshop", new WorkshopBlock());
	/**
	 * WORKSHOP is not BLOCK, so this is a plain BlockItem.
	 */
	public static final Item WORKSHOP_ITEM = blockItem("clay_workshop", WORKSHOP);

	public static final BlockEntityType<StatuaryEntity> TYPE = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			SanctuaryMod.id("statuary"),
			new BlockEntityType<>(StatuaryEntity::new, Set.of(BLOCK))
	);

	/**
	 * The client side builds the menu from the decoded View alone, through the three-argument
	 * constructor that takes no level.
	 */
	public static final MenuType<ClayWorkshopMenu> MENU = Registry.register(
			BuiltInRegistries.MENU,
			SanctuaryMod.id("clay_workshop"),
			new ExtendedMenuType<>(
					(id, inv, data) -> new ClayWorkshopMenu(id, inv, data),
					ClayWorkshopMenu.View.CODEC
			)
	);

	public static void register() {
		// Only the workshop item is added; the statuary item is not listed in any tab here.
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).register(output -> output.accept(WORKSHOP_ITEM));

		// Registered for the serverbound direction only, so the client may send Select and the
		// server reads it with this codec.
		PayloadTypeRegistry.serverboundPlay().register(ClayWorkshopMenu.Select.TYPE, ClayWorkshopMenu.Select.CODEC);
		// Applied only to the workshop menu the player has open, matched by container id and session token.
		ServerPlayNetworking.registerGlobalReceiver(ClayWorkshopMenu.Select.TYPE, (payload, context) -> context.server().execute(() -> {
			// This runs inside server().execute, on the server thread, so reading the open menu
			// and calling select cannot race the network thread.
			AbstractContainerMenu current = context.player().containerMenu;
			if (current instanceof ClayWorkshopMenu menu
					&& menu.containerId == payload.menu()
					&& menu.view.token().equals(payload.token())) {
				menu.select(context.player(), payload.sculpture(), payload.material(), payload.palette());
			}
		}));
	}

	/**
	 * Whether the player may use the workshop at {@code pos}: same level, alive, not spectating,
	 * within reach, and allowed to interact with the block there.
	 */
	public static boolean allowed(Player player, Level level, BlockPos pos) {
		// The distance is squared, so 64 means the player's position must be less than 8 blocks
		// from the block's centre. The game mode restriction is tested only for a ServerPlayer;
		// any other Player skips it.
		return player.level() == level
				&& player.isAlive()
				&& !player.isSpectator()
				&& level.hasChunkAt(pos)
				&& level.getBlockState(pos).is(WORKSHOP)
				&& player.distanceToSqr(Vec3.atCenterOf(pos)) < 64
				&& level.mayInteract(player, pos)
				&& (!(player instanceof ServerPlayer serverPlayer)
						|| !player.blockActionRestricted(level, pos, serverPlayer.gameMode.getGameModeForPlayer()));
	}

	public static void open(ServerPlayer player, BlockPos pos) {
		// The check is repeated here because open() may be reached without going through the
		// block's use handler.
		if (!allowed(player, player.level(), pos)) return;

		// The position and token travel to the client as screen opening data and come back in
		// every Select payload.
		ClayWorkshopMenu.View view = new ClayWorkshopMenu.View(pos, UUID.randomUUID());
		ServerLevel level = player.level();
		player.openMenu(new ExtendedMenuProvider<>() {
			@Override
			public ClayWorkshopMenu.View getScreenOpeningData(ServerPlayer serverPlayer) {
				return view;
			}

			@Override
			public Component getDisplayName() {
				return WORKSHOP.getName();
			}

			@Override
			public AbstractContainerMenu createMenu(int id, Inventory inv, Player opener) {
				// Unlike the client factory, the server menu gets the level captured from the
				// opening player.
				return new ClayWorkshopMenu(id, inv, view, level);
			}
		});
	}

	private static Block block(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, SanctuaryMod.id(name), block);
	}

	private static Item blockItem(String name, Block block) {
		Item.Properties properties = new Item.Properties()
				.setId(ResourceKey.create(Registries.ITEM, SanctuaryMod.id(name)))
				.useBlockDescriptionPrefix();
		return Registry.register(BuiltInRegistries.ITEM, SanctuaryMod.id(name),
				block == BLOCK ? new SculptureItem(block, properties) : new BlockItem(block, properties));
	}

	private static BlockBehaviour.Properties properties(String id) {
		// noLootTable means drops come only from the getDrops overrides below; the immovable push
		// reaction keeps pistons from moving either block.
		return BlockBehaviour.Properties.of()
				.strength(1.5f)
				.noOcclusion()
				.noLootTable()
				.pushReaction(PushReaction.IMMOVEABLE)
				.setId(ResourceKey.create(Registries.BLOCK, SanctuaryMod.id(id)));
	}

	private Statuary() {}

	/**
	 * A piece of clay carries its own shape in its component, which the stock block item cannot
	 * consult, so the obstruction check is repeated here for the shape the sculpture will hold.
	 */
	private static final class SculptureItem extends BlockItem {
		SculptureItem(Block block, Properties properties) {
			super(block, properties);
		}

		@Override
		protected boolean canPlace(BlockPlaceContext context, BlockState state) {
			// Vanilla checks run first, and a false from them is returned before the sculpture is
			// decoded.
			if (!super.canPlace(context, state)) return false;

			// When the item carries no readable sculpture, nothing beyond the vanilla checks is
			// required.
			VoxelSculpture sculpture = StatuaryEntity.sculpture(context.getItemInHand());
			// The shape is computed for the facing and anchor the placed state will have, then
			// shifted to the target position so entities inside the carved cells block placement.
			return sculpture == null || context.getLevel().isUnobstructed(
					null,
					SculptureGeometry.shape(
							sculpture, state.getValue(FACING), state.getValue(ANCHOR)
					).move(context.getClickedPos())
			);
		}
	}

	private static final class SculptureBlock extends Block implements EntityBlock {
		SculptureBlock() {
			// The shape comes from the block entity, so it cannot be cached per block state.
			super(properties("statuary")
					.dynamicShape()
					.isSuffocating((state, level, pos) -> false)
					.isViewBlocking((state, level, pos, box) -> false));
			// SOUTH with CENTER is the same placement the item renderer uses for held sculptures.
			registerDefaultState(stateDefinition.any()
					.setValue(FACING, Direction.SOUTH)
					.setValue(ANCHOR, SculptureAnchor.CENTER));
		}

		@Override
		protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
			// Before the block entity exists, or if another entity sits there, the block has no
			// outline at all.
			return level.getBlockEntity(pos) instanceof StatuaryEntity sculpture
					? sculpture.shape(state) : Shapes.empty();
		}

		@Override
		protected VoxelShape getOcclusionShape(BlockState state) {
			// An empty occlusion shape, together with the zero dampening and skylight below, lets
			// light and neighbouring faces show through the carved gaps.
			return Shapes.empty();
		}

		@Override
		protected boolean propagatesSkylightDown(BlockState state) {
			return true;
		}

		@Override
		protected int getLightDampening(BlockState state) {
			return 0;
		}

		// Full brightness, no ambient shading.
		@Override
		protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
			return 1;
		}

		@Override
		protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
			builder.add(FACING, ANCHOR);
		}

		@Override
		public BlockState getStateForPlacement(BlockPlaceContext context) {
			// The sculpture faces the direction the player is looking, and the anchor is chosen
			// from the placement context by SculptureAnchor.
			return defaultBlockState()
					.setValue(FACING, context.getHorizontalDirection())
					.setValue(ANCHOR, SculptureAnchor.placement(context));
		}

		@Override
		protected BlockState rotate(BlockState state, Rotation rotation) {
			// Facing and anchor are turned together so a structure rotation keeps the model at the
			// same spot relative to its facing.
			return state.setValue(FACING, rotation.rotate(state.getValue(FACING)))
					.setValue(ANCHOR, state.getValue(ANCHOR).rotate(rotation));
		}

		@Override
		protected BlockState mirror(BlockState state, Mirror mirror) {
			// Mirroring follows the same rule as rotation, applied to both properties.
			return state.setValue(FACING, mirror.mirror(state.getValue(FACING)))
					.setValue(ANCHOR, state.getValue(ANCHOR).mirror(mirror));
		}

		@Override
		public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
			return new StatuaryEntity(pos, state);
		}

		/**
		 * Drops the item carrying the carved model, or a plain statuary item without a block entity.
		 */
		@Override
		protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
			// The block entity parameter is optional; when it is absent or of another type, a
			// plain statuary item drops instead.
			return List.of(builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
					instanceof StatuaryEntity sculpture ? sculpture.item() : new ItemStack(ITEM));
		}

		/**
		 * Picking the block yields the item carrying its carved model.
		 */
		@Override
		protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
			// includeData is ignored: the entity's item is returned whenever a StatuaryEntity is
			// present.
			return level.getBlockEntity(pos) instanceof StatuaryEntity sculpture ? sculpture.item() : new ItemStack(ITEM);
		}
	}

	/** Carries no state of its own: everything it knows lives in the menus it opens. */
	private static final class WorkshopBlock extends Block {
		WorkshopBlock() {
			super(properties("clay_workshop"));
		}

		@Override
		protected InteractionResult useWithoutItem(
				BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
		) {
			// Only the server opens the menu; the client still returns SUCCESS so the interaction
			// is consumed on both sides.
			if (player instanceof ServerPlayer serverPlayer) open(serverPlayer, pos);
			return InteractionResult.SUCCESS;
		}

		@Override
		protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
			// Since the loot table is disabled, the workshop always drops exactly one of its own
			// item.
			return List.of(new ItemStack(WORKSHOP_ITEM));
		}
	}
}
