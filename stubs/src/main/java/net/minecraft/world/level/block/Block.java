// Stand-in for the game's block, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.*;

import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.*;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    /**
     * Gives null for a block with no item, where the game gives the air item.
     */
    public Item asItem() { return Item.BY_BLOCK.get(this); }

    public Component getName() { return Component.translatable("block." + id.location().toString().replace(':', '.')); }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    /**
     * Counts a shape as full when all six faces are covered, so a hollow shell passes, while the
     * game needs the whole cube filled.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        for (Direction d : Direction.values()) if (!isFaceFull(shape, d)) return false;
        return true;
    }

    public static boolean isFaceFull(VoxelShape shape, Direction side) {
        int a = side.getAxis().ordinal(), u = (a + 1) % 3, v = (a + 2) % 3;
        boolean positive = side.getStepX() + side.getStepY() + side.getStepZ() > 0;
        List<double[]> rects = new ArrayList<>();
        TreeSet<Double> us = new TreeSet<>(List.of(0.0, 1.0)), vs = new TreeSet<>(List.of(0.0, 1.0));
        for (AABB b : shape.toAabbs()) {
            double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ};
            if (positive ? max[a] < 1 || min[a] >= 1 : min[a] > 0 || max[a] <= 0) continue;
            double[] r = {Math.max(0, min[u]), Math.max(0, min[v]), Math.min(1, max[u]), Math.min(1, max[v])};
            rects.add(r);
            us.add(r[0]);
            us.add(r[2]);
            vs.add(r[1]);
            vs.add(r[3]);
        }
        for (double u0 : us.headSet(1.0)) for (double v0 : vs.headSet(1.0)) {
            double cu = (u0 + us.higher(u0)) / 2, cv = (v0 + vs.higher(v0)) / 2;
            if (rects.stream().noneMatch(r -> r[0] <= cu && cu <= r[2] && r[1] <= cv && cv <= r[3])) return false;
        }
        return true;
    }

    /**
     * Sets no origin parameter, which the game's version supplies.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        return state.getDrops(new LootParams.Builder(level).withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity).withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity));
    }

    @Override
    public String toString() { return "Block{" + id.location() + "}"; }
}
