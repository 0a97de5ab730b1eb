// Stand-in for the game's server player game mode: only what the mod calls, written from those calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public final class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    public void changeGameModeForPlayer(GameType gameMode) {
        this.gameMode = gameMode;
    }
}
