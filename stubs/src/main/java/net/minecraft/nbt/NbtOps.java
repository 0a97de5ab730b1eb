// Stand-in for the game's NBT format operations, written from the codecs' calls.
package net.minecraft.nbt;

import com.mojang.serialization.*;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    public Tag createInt(int value) { return new IntTag(value); }

    public Tag createBoolean(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    public Tag createString(String value) { return new StringTag(value); }

    public Tag emptyMap() { return new CompoundTag(); }

    public DataResult<Number> getNumberValue(Tag input) {
        // Only int and byte tags count as numbers here, unlike the game's NbtOps, which reads
        // every numeric tag.
        return input instanceof IntTag t ? DataResult.success(t.value()) : input instanceof ByteTag t ? DataResult.success(t.value())
                : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag t ? DataResult.success(t.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public boolean isMap(Tag input) { return input instanceof CompoundTag; }
}
