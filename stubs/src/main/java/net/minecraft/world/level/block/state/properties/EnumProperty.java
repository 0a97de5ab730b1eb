// Stand-in for the game's enum block state property, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    /**
     * Unlike the game's, this constructor doesn't reject values that share a serialized name.
     */
    private EnumProperty(String name, List<T> values) { super(name, values); }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, List.of(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, List.of(values));
    }

    public String getName(T value) { return value.getSerializedName(); }
}
