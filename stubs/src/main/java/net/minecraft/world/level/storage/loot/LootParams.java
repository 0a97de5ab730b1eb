// Stand-in for the game's loot parameters, written from the mod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.*;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;

public final class LootParams {
    public static final class Builder {
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        /**
         * The level is ignored here, while the game's builder keeps it.
         */
        public Builder(ServerLevel level) {
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, Objects.requireNonNull(value));
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value != null) params.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(ContextKey<T> key) { return (T) params.get(key); }
    }
}
