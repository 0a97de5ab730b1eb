// Stand-in for the game's item stack, written from the mod's calls.
package net.minecraft.world.item;

import java.util.*;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    /**
     * Gives null when empty, where the game gives air.
     */
    public Item getItem() { return isEmpty() ? null : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(getItem(), getCount());
        copy.components.putAll(components);
        return isEmpty() ? EMPTY : copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && a.components.equals(b.components); }

    @Override
    public String toString() { return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components); }
}
