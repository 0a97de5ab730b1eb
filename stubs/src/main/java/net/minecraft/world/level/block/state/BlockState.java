// Stand-in for the game's block state, written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.*;
import net.minecraft.world.phys.shapes.*;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + owner);
        return owner.getStateDefinition().state(StateDefinition.with(values, property, value));
    }

    public boolean isAir() { return owner.properties.isAir; }

    public boolean canOcclude() { return owner.properties.canOcclude; }

    public boolean liquid() { return owner.properties.liquid; }

    public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(this); }

    public VoxelShape getOcclusionShape() { return owner.getOcclusionShape(this); }

    private Boolean solidRender;
    private int dampening = -1;

    /** Kept once known, as the game's state cache keeps it: renderers ask it for every face. */
    public boolean isSolidRender() {
        if (solidRender == null) solidRender = canOcclude() && Block.isShapeFullBlock(getOcclusionShape());
        return solidRender;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }

    public int getLightDampening() { return dampening < 0 ? dampening = owner.getLightDampening(this) : dampening; }

    public long getSeed(BlockPos pos) {
        long l = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
        return (l * l * 42317861L + l * 11L) >> 16;
    }

    /**
     * Always zero here, while the game offsets blocks whose properties set an offset type.
     */
    public Vec3 getOffset(BlockPos pos) { return Vec3.ZERO; }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public List<ItemStack> getDrops(LootParams.Builder builder) { return owner.getDrops(this, builder); }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) { return owner.getCloneItemStack(level, pos, this, includeData); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }

    @Override
    public String toString() {
        Map<String, Object> named = new TreeMap<>();
        values.forEach((p, v) -> named.put(p.getName(), v));
        return owner + (named.isEmpty() ? "" : named.toString());
    }
}
