// Stand-in for the game's data component type, written from the mod's calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
