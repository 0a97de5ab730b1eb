// Stand-in for the game's registry, written from the mod's calls.
package net.minecraft.core;

import java.util.*;

import net.minecraft.resources.*;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate " + id + " in " + registry.key.location());
        registry.ids.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }

    /**
     * Unknown ids give null, unlike the game's block and item registries, which give air.
     */
    public T getValue(Identifier id) { return byId.get(id); }

    public java.util.Set<Identifier> keySet() { return byId.keySet(); }
}
