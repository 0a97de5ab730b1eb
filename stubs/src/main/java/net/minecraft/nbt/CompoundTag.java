// Stand-in for the game's compound tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;
import java.util.*;

import com.mojang.serialization.*;

/** Keeps insertion order, so the same tag always writes the same bytes. */
public final class CompoundTag implements Tag {
    /**
     * Works only with NbtOps here: encoding to other ops fails and parsing accepts only a
     * CompoundTag, while the game's codec converts through any ops.
     */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            return ops == NbtOps.INSTANCE ? DataResult.success((T) value.copy()) : DataResult.error(() -> "A compound tag encodes only to NBT");
        }

        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag ? DataResult.success(tag.copy()) : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putInt(String key, int value) { put(key, new IntTag(value)); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public void putIntArray(String key, int[] value) { put(key, new IntArrayTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public Tag remove(String key) { return tags.remove(key); }

    /**
     * Only an IntTag counts here; the game also reads other numeric tags, such as a ByteTag.
     */
    public int getIntOr(String key, int fallback) { return get(key) instanceof IntTag t ? t.value() : fallback; }

    public String getStringOr(String key, String fallback) { return get(key) instanceof StringTag t ? t.value() : fallback; }

    public Optional<int[]> getIntArray(String key) { return get(key) instanceof IntArrayTag t ? Optional.of(t.value()) : Optional.empty(); }

    public Optional<CompoundTag> getCompound(String key) { return get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty(); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.toString(); }
}
