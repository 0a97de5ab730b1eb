// Stand-in for the game's block behaviour, written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.*;
import net.minecraft.world.phys.shapes.*;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Block id not set");
        this.properties = properties;
        id = properties.id;
    }

    public abstract Item asItem();

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected VoxelShape getOcclusionShape(BlockState state) { return properties.canOcclude ? Shapes.block() : Shapes.empty(); }

    protected boolean propagatesSkylightDown(BlockState state) { return !properties.canOcclude && !properties.liquid; }

    protected int getLightDampening(BlockState state) { return state.isSolidRender() ? 15 : propagatesSkylightDown(state) ? 0 : 1; }

    /**
     * Tests solid render here, while the game tests for a full collision shape, so glass gets 1
     * here and 0.2 in the game.
     */
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) { return state.isSolidRender() ? 0.2f : 1; }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    /**
     * Ignores the loot parameters and drops one of the block's items, while the game rolls the
     * block's loot table.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        return properties.noLootTable || asItem() == null ? List.of() : List.of(new ItemStack(asItem()));
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return asItem() == null ? ItemStack.EMPTY : new ItemStack(asItem());
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || context.getItemInHand().getItem() != asItem());
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean canOcclude = true, hasCollision = true, isAir, liquid, replaceable, noLootTable;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /**
         * Ignored in this stub, as are the push reaction, dynamic shape and both predicates below,
         * while the game's properties store each.
         */
        public Properties strength(float strength) { return this; }

        public Properties pushReaction(PushReaction reaction) { return this; }

        public Properties dynamicShape() { return this; }

        public Properties isSuffocating(StatePredicate predicate) { return this; }

        public Properties isViewBlocking(ViewPredicate predicate) { return this; }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            lightEmission = emission;
            return this;
        }

        public Properties air() {
            isAir = true;
            return passable();
        }

        public Properties liquid() {
            liquid = true;
            return passable();
        }

        private Properties passable() {
            hasCollision = canOcclude = false;
            replaceable = noLootTable = true;
            return this;
        }
    }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public interface ViewPredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, AABB box);
    }
}
