// Stand-in for the game's typed context key: only what the mod calls, written from those calls.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
