// Stand-in for the game's integrated server, written from the mod's calls.
package net.minecraft.server;

import java.util.*;

import net.minecraft.server.level.*;

/** One level and its players; tasks given to {@link #execute} wait for {@link #runTasks}. */
public class MinecraftServer {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerLevel level;

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void tick() {
        if (level != null) level.tickTime();
        for (ServerPlayer player : List.copyOf(players)) if (!player.containerMenu.stillValid(player)) player.closeContainer();
    }

    public ServerLevel overworld() { return level; }

    public void setLevel(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayers() { return players; }
}
