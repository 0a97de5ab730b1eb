// Stand-in for the game's registry lookups, written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup {
    /** What saved data is read and written against; the stand-in has only its built-in registries. */
    interface Provider {
    }
}
