// Stand-in for the game's creative tab: only what the mod calls, written from those calls.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
