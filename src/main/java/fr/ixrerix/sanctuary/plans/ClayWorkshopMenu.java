package fr.ixrerix.sanctuary.plans;

import fr.ixrerix.sanctuary.SanctuaryMod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The clay workshop's menu: no slots, only the choice of sculpture, material and palette. */
public final class ClayWorkshopMenu extends AbstractContainerMenu {
    /** Sent to the client when the menu opens: the workshop's position and this opening's token. */
    public record View(BlockPos pos, UUID token) {
        /**
         * Fields are written and read in the listed order: position first, then token.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, View::pos,
                UUIDUtil.STREAM_CODEC, View::token,
                View::new);
    }

    /** The screen's choice; it echoes the menu's container id and token. */
    public record Select(int menu, UUID token, String sculpture, String material, String palette)
            implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(SanctuaryMod.id("clay_workshop_select"));
        /**
         * The container id goes as a VarInt; the three choices go as UTF-8 strings that name
         * catalogue keys.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Select> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Select::menu,
                UUIDUtil.STREAM_CODEC, Select::token,
                ByteBufCodecs.STRING_UTF8, Select::sculpture,
                ByteBufCodecs.STRING_UTF8, Select::material,
                ByteBufCodecs.STRING_UTF8, Select::palette,
                Select::new);

        @Override
        public Type<Select> type() {
            return TYPE;
        }
    }

    public final View view;
    /** The level the workshop stands in; null for the client's menu. */
    private final Level level;

    /**
     * With no level, stillValid always returns true for this menu.
     */
    public ClayWorkshopMenu(int id, Inventory inventory, View view) {
        this(id, inventory, view, null);
    }

    public ClayWorkshopMenu(int id, Inventory inventory, View view, Level level) {
        super(Statuary.MENU, id);
        this.view = view;
        this.level = level;
    }

    @Override
    public boolean stillValid(Player player) {
        // Only a menu built with a level asks Statuary.allowed about the player and the workshop
        // position.
        return level == null || Statuary.allowed(player, level, view.pos());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no slots, so shift-click always moves nothing.
        return ItemStack.EMPTY;
    }

    /** Gives the player the chosen carving; a choice the catalogue lacks gives nothing. */
    public void select(Player player, String sculpture, String material, String palette) {
        // A choice is honoured only while the menu still passes the same test vanilla runs on open
        // menus each tick.
        if (!stillValid(player)) return;
        VoxelSculpture carved = WorkshopCatalogue.get().carve(sculpture, material, palette);
        // placeItemBackInInventory drops whatever does not fit at the player.
        if (carved != null) player.getInventory().placeItemBackInInventory(StatuaryEntity.item(carved));
    }
}
