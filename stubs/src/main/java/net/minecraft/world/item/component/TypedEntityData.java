// Stand-in for the game's typed entity data component, written from the mod's calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** A type and the data of one of its entities (without the id); equal when both are. */
public final class TypedEntityData<T> {
    private final T type;
    private final CompoundTag tag;

    private TypedEntityData(T type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public static <T> TypedEntityData<T> of(T type, CompoundTag tag) {
        CompoundTag copy = tag.copy();
        copy.remove("id");
        return new TypedEntityData<>(type, copy);
    }

    public T type() { return type; }

    public CompoundTag getUnsafe() { return tag; }

    @Override
    public boolean equals(Object o) { return o instanceof TypedEntityData<?> d && d.type == type && d.tag.equals(tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }
}
