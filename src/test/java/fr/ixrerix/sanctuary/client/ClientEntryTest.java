/*
 * Drives the client entrypoint through Host, which starts the game, opens and leaves a world,
 * presses keys, ticks and delivers payloads sent to the player. One test checks that the blocodex
 * key opens the blocodex only when a world is open and no other screen is. Another checks that
 * snapshot parts reach an open blocodex and are dropped otherwise. A third checks that chicken
 * boat settings follow the server's sync until disconnect, when they fall back to the defaults.
 */
package fr.ixrerix.sanctuary.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ixrerix.sanctuary.boats.ChickenBoat;
import fr.ixrerix.sanctuary.knowledge.BlockKnowledgePayloads.SnapshotPart;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The client entrypoint's own jobs, run as the loader starts the mod: blocodex key, snapshot parts, boat settings. */
class ClientEntryTest {
    /** The key code the entrypoint binds the blocodex to. */
    private static final int BLOCODEX_KEY = 5;

    @BeforeEach
    void world() {
        Host.start();
        Host.openWorld();
        // The key opens the blocodex only when no screen is open, so each test starts with none.
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * A screen that is not the blocodex, used as "some other screen is open".
     */
    private static Screen otherScreen() {
        return new Screen(Component.literal("other")) {};
    }

    private static List<String> shown() {
        // The cast fails when any other screen, or none, is shown, so callers must have the
        // blocodex open.
        return ((SanctuaryBlocodexScreen) Host.screen()).lines().stream().map(Component::getString).toList();
    }

    @Test
    void blocodexKeyOpensTheBlocodexOnlyWhenNoOtherScreenIsOpen() {
        Host.pressKey(BLOCODEX_KEY);
        // Key presses are acted on during a tick, not when pressed.
        Host.tick();
        SanctuaryBlocodexScreen blocodex = assertInstanceOf(SanctuaryBlocodexScreen.class, Host.screen());
        assertEquals("Blocodex", blocodex.getTitle().getString());

        // Pressed twice while another screen is open: nothing opens, and the presses do not wait for later.
        Screen other = otherScreen();
        Minecraft.getInstance().setScreen(other);
        Host.pressKey(BLOCODEX_KEY);
        Host.pressKey(BLOCODEX_KEY);
        Host.tick();
        assertSame(other, Host.screen());
        // Two ticks with no screen after closing the other one show that the two earlier presses
        // were discarded, not queued.
        Minecraft.getInstance().setScreen(null);
        Host.tick();
        Host.tick();
        assertNull(Host.screen());

        // Without a world the key opens nothing either.
        Host.disconnect();
        Host.pressKey(BLOCODEX_KEY);
        Host.tick();
        assertNull(Host.screen());
    }

    @Test
    void snapshotPartsAreShownByAnOpenBlocodexAndDroppedOtherwise() {
        // Opening with nothing received shows the single placeholder line.
        ProgressionClient.open(null);
        assertEquals(List.of("No block knowledge received yet"), shown());
        ServerPlayNetworking.send(Host.player(), new SnapshotPart(List.of(Identifier.parse("sanctuary:statuary"))));
        ServerPlayNetworking.send(Host.player(), new SnapshotPart(List.of(Identifier.parse("sanctuary:clay_workshop"))));
        // Both parts sent before this one tick are shown, in the order they were sent.
        Host.tick();
        assertEquals(List.of("Statuary", "Clay Workshop"), shown());

        Minecraft.getInstance().setScreen(otherScreen());
        ServerPlayNetworking.send(Host.player(), new SnapshotPart(List.of(Identifier.parse("sanctuary:statuary"))));
        Host.tick();
        // The new blocodex shows nothing received: neither the parts the earlier blocodex showed
        // nor the one sent while another screen was open carry over.
        ProgressionClient.open(null);
        Host.tick();
        assertEquals(List.of("No block knowledge received yet"), shown());
    }

    @Test
    void chickenBoatSettingsComeFromTheServerUntilDisconnect() {
        assertTrue(ProgressionClient.active());
        ServerPlayNetworking.send(Host.player(), new ChickenBoat.Sync(new ChickenBoat.Settings()));
        // Sending alone changes nothing; the settings are only replaced on the next tick.
        assertSame(ChickenBoat.Settings.DEFAULT, ChickenBoat.clientSettings);
        // The receiver sets the settings decoded from the payload on the client thread.
        Host.tick();
        assertNotSame(ChickenBoat.Settings.DEFAULT, ChickenBoat.clientSettings);

        Host.disconnect();
        // Disconnect restores the exact default instance and deactivates progression.
        assertSame(ChickenBoat.Settings.DEFAULT, ChickenBoat.clientSettings);
        assertFalse(ProgressionClient.active());
    }
}
