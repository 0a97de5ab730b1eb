// Stand-in for the game's creative tab, written from the mod's calls.
package net.minecraft.world.item;

/** Only its keys are used. */
public final class CreativeModeTab {
}
