// Stand-in for the game's blocks, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The stand-in world's blocks, each but air and water with its block item. */
public final class Blocks {
    /**
     * No air item is registered in this stub, unlike the game.
     */
    public static final Block AIR = register("air", false, Properties::air);
    public static final Block STONE = register("stone", true, p -> p);
    public static final Block DIRT = register("dirt", true, p -> p);
    public static final Block GRASS_BLOCK = register("grass_block", true, p -> p);
    public static final Block GLOWSTONE = register("glowstone", true, p -> p.lightLevel(state -> 15));
    public static final Block COAL_ORE = register("coal_ore", true, p -> p);
    public static final Block IRON_ORE = register("iron_ore", true, p -> p);
    public static final Block DIAMOND_ORE = register("diamond_ore", true, p -> p);
    public static final Block WATER = register("water", false, Properties::liquid);
    /**
     * Glass drops nothing here even with silk touch, while the game's loot table drops it then.
     */
    public static final Block GLASS = register("glass", true, p -> p.noOcclusion().noLootTable());

    private static Block register(String name, boolean item, UnaryOperator<Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties.apply(Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)))));
        if (item) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).useBlockDescriptionPrefix()));
        return block;
    }
}
