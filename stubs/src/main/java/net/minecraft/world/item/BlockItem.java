// Stand-in for the game's block item, written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (state == null || !canPlace(context, state) || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        BlockEntity entity = level.getBlockEntity(pos);
        // Data loads here without the game's check that only operators may set data on blocks that
        // require it.
        if (data != null && entity != null && data.type() == entity.getType()) {
            entity.loadWithComponents(new ValueInput(data.getUnsafe().copy()));
            level.sendBlockUpdated(pos, state, state, 3);
        }
        if (context.getPlayer() == null || !context.getPlayer().isCreative()) stack.setCount(stack.getCount() - 1);
        return InteractionResult.SUCCESS;
    }

    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        Level level = context.getLevel();
        // No survival check and no player collision context here, unlike the game's canPlace.
        return level.isUnobstructed(null, state.getShape(level, context.getClickedPos(), CollisionContext.empty()).move(context.getClickedPos()));
    }
}
