// Stand-in for the game's loot context parameters, written from the mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LootContextParams {
    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>("this_entity");
    public static final ContextKey<ItemStack> TOOL = new ContextKey<>("tool");
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = new ContextKey<>("block_entity");
}
