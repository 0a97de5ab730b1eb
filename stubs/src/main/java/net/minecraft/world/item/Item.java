// Stand-in for the game's item: only what the mod calls, written from those calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final String descriptionId;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        descriptionId = properties.descriptionId;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public static class Properties {
        ResourceKey<Item> id;
        String descriptionId;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            descriptionId = "item." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
            return this;
        }

        /** Names the item like its block ("block.<ns>.<path>"). */
        public Properties useBlockDescriptionPrefix() {
            descriptionId = "block." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
            return this;
        }
    }
}
