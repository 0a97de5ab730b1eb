// Stand-in for the game's save writer, written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.*;

public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) { this.tag = tag; }

    /**
     * This throws when encoding fails, while the game reports the problem and skips the field.
     */
    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow()); }

    public CompoundTag tag() { return tag; }
}
