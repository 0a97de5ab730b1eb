// Stand-in for the game's registry lookups, written from the mod's calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
