// Stand-in for the game's game mode: only what the mod calls, written from those calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
