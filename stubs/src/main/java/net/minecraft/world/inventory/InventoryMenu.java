// Stand-in for the game's own inventory menu, written from the mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has when no other is open: container id 0. */
public final class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() { super(null, 0); }

    public boolean stillValid(Player player) { return true; }

    public ItemStack quickMoveStack(Player player, int slot) { return ItemStack.EMPTY; }
}
