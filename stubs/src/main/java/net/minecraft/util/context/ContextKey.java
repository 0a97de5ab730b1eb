// Stand-in for the game's typed context key, written from the mod's calls.
package net.minecraft.util.context;

public record ContextKey<T>(String name) {
}
