// Stand-in host's driver: the game's integrated server and what a player does in it, for tests and the example.
package standin;

import java.util.*;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.menu.v1.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.*;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.*;

import standin.launch.Launch;

/**
 * {@link #start} loads the mod once per JVM; {@link #openWorld} opens a fresh flat world (stone, dirt, grass at y 0;
 * chunks -2..2) at the server and the client, the player at 0.5, 1, 0.5 facing south. Actions reach the server as
 * the player's packets would, with no reach check of the host's own: the mod's checks decide.
 */
public final class Host {
    private static MinecraftServer server;
    private static ServerPlayer player;

    public static synchronized void start() {
        if (server != null) return;
        Blocks.AIR.getClass();
        Launch.start();
        server = new MinecraftServer();
        Minecraft.getInstance();
    }

    public static void openWorld() {
        start();
        disconnect();
        ServerLevel level = new ServerLevel();
        ClientLevel client = new ClientLevel();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            level.getChunkSource().add(generate(level, new ChunkPos(x, z)));
            client.getChunkSource().add(generate(client, new ChunkPos(x, z)));
        }
        server.setLevel(level);
        level.setClientLevel(client);
        server.getPlayers().add(player = new ServerPlayer(server, level));
        level.addFreshEntity(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = client;
        client.addFreshEntity(minecraft.player = new LocalPlayer(client));
        teleport(0.5, 1, 0.5, 0);
        minecraft.levelExtractor().allChanged();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) client.onChunkLoaded(new ChunkPos(x, z));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, minecraft);
    }

    private static LevelChunk generate(Level level, ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(level, pos);
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = -16; y <= 0; y++) {
            Block block = y == 0 ? Blocks.GRASS_BLOCK : y >= -3 ? Blocks.DIRT : Blocks.STONE;
            chunk.setBlockState(new BlockPos(pos.x() * 16 + x, y, pos.z() * 16 + z), block.defaultBlockState());
        }
        return chunk;
    }

    public static MinecraftServer server() { return server; }

    public static ServerLevel level() { return server.overworld(); }

    public static ServerPlayer player() { return player; }

    public static ClientLevel clientLevel() { return Minecraft.getInstance().level; }

    /** Moves the player (server and client) to feet position x, y, z, yaw yRot (0 south, 90 west). */
    public static void teleport(double x, double y, double z, float yRot) {
        player.setPos(x, y, z);
        player.setYRot(yRot);
        LocalPlayer local = Minecraft.getInstance().player;
        local.setPos(x, y, z);
        local.setYRot(yRot);
    }

    /** The block's own use first, then the main hand item's on that face. */
    public static InteractionResult useItemOn(BlockPos pos, Direction face) { return use(pos, face, true); }

    /** The block's own use only. */
    public static InteractionResult useBlock(BlockPos pos) { return use(pos, Direction.UP, false); }

    private static InteractionResult use(BlockPos pos, Direction face, boolean item) {
        ServerLevel level = level();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() / 2.0, face.getStepY() / 2.0, face.getStepZ() / 2.0), face, pos, false);
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        // A spectator always gets PASS here, while in the game a spectator's use can still open a
        // block's menu. Only useWithoutItem runs. The game first tries BlockState.useItemOn with
        // the held item, and it skips the block's use when the player sneaks with an item.
        InteractionResult result = player.isSpectator() ? InteractionResult.PASS : state.useWithoutItem(level, player, hit);
        if (result.consumesAction() || !item || stack.isEmpty() || player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())) return result;
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /** Breaks the block as the player; returns its drops. */
    public static List<ItemStack> breakBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        BlockEntity entity = level.getBlockEntity(pos);
        if (player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer()) || !level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)
                || player.isCreative()) return List.of();
        // Drops come whatever tool is held, and they are returned, not spawned. The game drops
        // nothing when the block needs a correct tool the player lacks.
        return Block.getDrops(state, level, pos, entity, player, player.getMainHandItem());
    }

    /** The block's pick item, also put in the player's hand. */
    public static ItemStack pickBlock(BlockPos pos) {
        ItemStack stack = level().getBlockState(pos).getCloneItemStack(level(), pos, player.isCreative());
        // Any pick goes straight into the main hand, while in the game a survival pick only
        // selects a matching stack already in the inventory.
        if (!stack.isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        return stack;
    }

    /** Server tasks, server tick, then the client's clock, tasks and end-of-tick callbacks. */
    public static void tick() {
        server.runTasks();
        server.tick();
        if (clientLevel() != null) clientLevel().tickTime();
        ClientDriver.tick();
    }

    /** Every server block entity saved to bytes and loaded into a fresh one; the client's made anew from update packets. */
    public static void saveAndReload() {
        ServerLevel level = level();
        Map<BlockPos, byte[]> saved = new HashMap<>();
        for (LevelChunk chunk : level.getChunkSource().chunks()) {
            chunk.getBlockEntities().forEach((pos, entity) -> saved.put(pos, NbtIo.toBytes(entity.saveWithFullMetadata(level.registryAccess()))));
            chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
            chunk.getBlockEntities().clear();
        }
        saved.forEach((pos, bytes) -> {
            BlockEntity entity = BlockEntity.loadStatic(pos, level.getBlockState(pos), NbtIo.fromBytes(bytes), level.registryAccess());
            if (entity == null) return;
            level.setBlockEntity(entity);
            ClientboundBlockEntityDataPacket packet = clientLevel() == null ? null : entity.getUpdatePacket();
            BlockEntity fresh = packet == null ? null : packet.type().create(pos, clientLevel().getBlockState(pos));
            if (fresh == null) return;
            clientLevel().setBlockEntity(fresh);
            ServerLevel.receive(clientLevel(), packet);
        });
        if (clientLevel() != null) Minecraft.getInstance().levelExtractor().allChanged();
    }

    /** The client leaves the world: its chunks unload, DISCONNECT fires, the screen closes, the client level and player go. */
    public static void disconnect() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        for (LevelChunk chunk : List.copyOf(minecraft.level.getChunkSource().chunks())) minecraft.level.unload(chunk);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, minecraft);
        minecraft.setScreen(null);
        minecraft.level = null;
        minecraft.player = null;
        level().setClientLevel(null);
        server.getPlayers().clear();
    }

    /** Leaves the world, then closes the game: the client stopping event fires. */
    public static void stop() {
        disconnect();
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(Minecraft.getInstance());
    }

    /** The client side of a menu the server opened; screen-opening data crosses through the type's codec. */
    public static void openClientMenu(ServerPlayer opener, AbstractContainerMenu menu, MenuProvider provider) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (opener != player || local == null) return;
        AbstractContainerMenu clientMenu = provider instanceof ExtendedMenuProvider<?> extended && menu.getType() instanceof ExtendedMenuType<?, ?> type
                ? clientMenu(type, extended.getScreenOpeningData(opener), menu.containerId, local.getInventory())
                : menu.getType().create(menu.containerId, local.getInventory());
        MenuScreens.open(menu.getType(), clientMenu, provider.getDisplayName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractContainerMenu, D> T clientMenu(ExtendedMenuType<T, D> type, Object data, int id, Inventory inventory) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        StreamCodec<? super RegistryFriendlyByteBuf, D> codec = type.getStreamCodec();
        codec.encode(buf, (D) data);
        return type.create(id, inventory, codec.decode(buf));
    }

    public static void closeClientMenu(ServerPlayer closer) {
        LocalPlayer local = Minecraft.getInstance().player;
        if (closer != player || local == null) return;
        local.containerMenu = local.inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }

    public static void renderFrame() { ClientDriver.renderFrame(); }

    public static void pressKey(int code) { ClientDriver.pressKey(code); }

    public static void resize(int width, int height) { ClientDriver.resize(width, height); }

    public static Screen screen() { return ClientDriver.screen(); }
}
