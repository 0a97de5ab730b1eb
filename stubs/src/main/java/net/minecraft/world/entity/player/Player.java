// Stand-in for the game's player, written from the mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.*;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private ItemStack offhand = ItemStack.EMPTY;
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {
        public boolean stillValid(Player player) { return true; }

        public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
    };
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level) { super(level, 0.6, 1.8); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else offhand = stack;
    }

    public boolean isCreative() { return false; }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameMode) {
        // Adventure mode always restricts here, while the game allows it when abilities permit
        // building or the held item may break the block.
        return gameMode == GameType.ADVENTURE || gameMode == GameType.SPECTATOR;
    }

    public void closeContainer() { containerMenu = inventoryMenu; }
}
