// Stand-in for the game's player inventory: only what the mod calls, written from those calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** 36 slots, the first 9 being the hotbar with one selected. */
public class Inventory {
    public final Player player;
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void setSelectedItem(ItemStack stack) {
        items[selected] = stack;
    }

    /** Merges into stacks of the same item and data, then fills free slots; what does not fit is lost. */
    public void placeItemBackInInventory(ItemStack stack) {
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (!items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - items[i].getCount());
                items[i].grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
    }
}
