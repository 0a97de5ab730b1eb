package fr.ixrerix.sanctuary.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The client's progression state: the effects that VanillaLight gates run only while the client
 * plays in a world with its player, and the blocodex key opens the blocodex from here.
 */
public final class ProgressionClient {
    private ProgressionClient() {}

    /** Nothing to register: the state is read from the client when asked. */
    public static void register() {}

    public static boolean active() {
        Minecraft client = Minecraft.getInstance();
        // False before the client exists, before a world is joined, and while the player is
        // absent.
        return client != null && client.level != null && client.player != null;
    }

    public static void open(Screen parent) {
        // A null parent means closing the blocodex returns to no screen.
        Minecraft.getInstance().setScreen(new SanctuaryBlocodexScreen(parent));
    }
}
