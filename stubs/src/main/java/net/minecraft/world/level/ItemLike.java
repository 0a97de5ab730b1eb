// Stand-in for the game's item-like: only what the mod calls, written from those calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
