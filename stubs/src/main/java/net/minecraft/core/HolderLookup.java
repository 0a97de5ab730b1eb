// Stand-in for the game's registry lookups: only what the mod calls, written from those calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries that data is read and written against; the stand-in has only its built-in ones. */
    interface Provider {
    }
}
