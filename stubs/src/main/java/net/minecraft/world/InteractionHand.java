// Stand-in for the game's hand, written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
