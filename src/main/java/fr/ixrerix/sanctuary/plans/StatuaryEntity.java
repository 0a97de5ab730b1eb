/*
 * Holds one voxel sculpture for the statuary block and moves it between the world save, client
 * sync and item stacks. Loading decodes a schema 1 tag into a sculpture, or otherwise keeps the
 * raw tag so that saving writes it back unchanged. The static encode and decode pair defines the
 * tag layout that both block saving and item conversion use. The block's shape is built lazily
 * from the sculpture and cached until the sculpture or block state changes.
 */
package fr.ixrerix.sanctuary.plans;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StatuaryEntity extends BlockEntity {
    /**
     * Entries are matched by reference, so the cache is only valid for the exact sculpture and
     * state instances it was built from.
     */
    private record ShapeCache(VoxelSculpture sculpture, BlockState state, VoxelShape shape) {
    }

    /**
     * Fallback shape when nothing is decoded: a 4-pixel cube centred on the floor, spanning 6 to
     * 10 on x and z and 0 to 4 on y.
     */
    private static final VoxelShape MISSING_SHAPE = Block.box(6, 0, 6, 10, 4, 10);

    private VoxelSculpture sculpture;
    private CompoundTag opaque;
    /**
     * Replaced as one immutable record, so a reader never pairs one sculpture with another
     * sculpture's shape.
     */
    private volatile ShapeCache shapeCache;

    public StatuaryEntity(BlockPos pos, BlockState state) {
        super(Statuary.TYPE, pos, state);
    }

    public VoxelSculpture sculpture() {
        return sculpture;
    }

    public VoxelShape shape(BlockState state) {
        // Read once into a local so the null check, cache check and build all use the same
        // sculpture.
        VoxelSculpture model = sculpture;
        if (model == null) {
            return MISSING_SHAPE;
        }
        ShapeCache cached = shapeCache;
        // A new sculpture or a change of facing or anchor gives a different state, which forces a
        // rebuild.
        if (cached != null && cached.sculpture() == model && cached.state() == state) {
            return cached.shape();
        }
        VoxelShape shape = SculptureGeometry.shape(model,
                state.getValue(Statuary.FACING), state.getValue(Statuary.ANCHOR));
        shapeCache = new ShapeCache(model, state, shape);
        return shape;
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The retained tag takes precedence, so data that could not be decoded is saved exactly as
        // it was read.
        if (opaque != null) {
            out.store("sculpture", CompoundTag.CODEC, opaque);
        } else if (sculpture != null) {
            out.store("sculpture", CompoundTag.CODEC, encode(sculpture));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Cleared first so that a load without a sculpture tag leaves no stale content behind.
        sculpture = null;
        opaque = null;
        shapeCache = null;
        CompoundTag data = in.read("sculpture", CompoundTag.CODEC).orElse(null);
        if (data == null) {
            return;
        }
        try {
            if (data.getIntOr("schema", -1) != 1) {
                throw new IllegalArgumentException("schema");
            }
            sculpture = decode(data);
        } catch (IllegalArgumentException ignored) {
            // Forward-compatible retention: never truncate an unknown schema.
            opaque = data.copy();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full saved data, including a retained undecoded tag.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public ItemStack item() {
        if (sculpture != null) {
            return item(sculpture);
        }
        // At this point sculpture is null, so data is attached only for a retained tag, and only
        // when a level can supply registries.
        ItemStack item = new ItemStack(Statuary.ITEM);
        if (level != null && (sculpture != null || opaque != null)) {
            item.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(Statuary.TYPE,
                    saveWithoutMetadata(level.registryAccess())));
        }
        return item;
    }

    public static CompoundTag encode(VoxelSculpture sculpture) {
        CompoundTag data = new CompoundTag();
        data.putInt("schema", 1);
        data.putString("model", sculpture.modelId());
        data.putString("name", sculpture.name());
        data.putInt("width", sculpture.width());
        data.putInt("height", sculpture.height());
        data.putInt("depth", sculpture.depth());
        data.putIntArray("voxels", sculpture.packed());
        return data;
    }

    /**
     * Missing keys fall back to empty strings, zero sizes and an empty voxel array, and unpack
     * receives them as they are.
     */
    public static VoxelSculpture decode(CompoundTag data) {
        if (data.getIntOr("schema", -1) != 1) {
            throw new IllegalArgumentException("schema");
        }
        return VoxelSculpture.unpack(
                data.getStringOr("model", ""),
                data.getStringOr("name", ""),
                data.getIntOr("width", 0),
                data.getIntOr("height", 0),
                data.getIntOr("depth", 0),
                data.getIntArray("voxels").orElse(new int[0]));
    }

    public static ItemStack item(VoxelSculpture sculpture) {
        ItemStack item = new ItemStack(Statuary.ITEM);
        CompoundTag tag = new CompoundTag();
        // Nested under "sculpture" so the item data has the same layout that saveAdditional
        // writes.
        tag.put("sculpture", encode(sculpture));
        item.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(Statuary.TYPE, tag));
        return item;
    }

    public static VoxelSculpture sculpture(ItemStack item) {
        TypedEntityData<BlockEntityType<?>> data = item.get(DataComponents.BLOCK_ENTITY_DATA);
        // Returns null when the stack is not this item, carries no block entity data, or carries
        // data for another block entity type.
        if (!item.is(Statuary.ITEM) || data == null || data.type() != Statuary.TYPE) {
            return null;
        }
        try {
            // A missing sculpture compound, a wrong schema or a failure inside unpack all lead to
            // null.
            return decode(data.getUnsafe().getCompound("sculpture").orElseThrow());
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
