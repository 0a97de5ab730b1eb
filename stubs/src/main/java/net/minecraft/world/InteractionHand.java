// Stand-in for the game's hand: only what the mod calls, written from those calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
