// Stand-in for the game's creative tab, written from the mod's calls.
package net.minecraft.world.item;

public final class CreativeModeTab {
}
