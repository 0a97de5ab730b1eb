// Stand-in for the game's player inventory, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private final int selected = 0;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelectedItem() { return items[selected]; }

    public void setSelectedItem(ItemStack stack) { items[selected] = stack; }

    /**
     * Every item stacks to 64 here and leftovers stay in the stack, while the game uses each
     * item's limit and drops leftovers.
     */
    public void placeItemBackInInventory(ItemStack stack) {
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(items[i], stack)) {
                int moved = Math.min(stack.getCount(), 64 - items[i].getCount());
                items[i].setCount(items[i].getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
    }
}
