// Stand-in for the game's item, written from the mod's calls.
package net.minecraft.world.item;

import java.util.*;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final String descriptionId;

    public Item(Properties properties) {
        if (properties.descriptionId == null) throw new NullPointerException("Item id not set");
        descriptionId = properties.descriptionId;
    }

    public Item asItem() { return this; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    @Override
    public String toString() { return descriptionId; }

    public static class Properties {
        private ResourceKey<Item> id;
        private String descriptionId;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            descriptionId = "item." + id.location().toString().replace(':', '.');
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            // Here setId must come first because the name is built at once, while the game
            // resolves it later, so either order works there.
            descriptionId = "block." + id.location().toString().replace(':', '.');
            return this;
        }
    }
}
