// Stand-in for the game's server player game mode, written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public final class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() { return gameMode; }

    public void changeGameModeForPlayer(GameType gameMode) { this.gameMode = gameMode; }
}
