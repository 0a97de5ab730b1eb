/*
 * Client entry point that wires up every client-side subsystem of the mod in one pass when Fabric
 * starts the client. Most subsystems get a plain register call, and the input-driven ones share
 * one key category created here. It also keeps the static chicken boat settings in sync with the
 * server. It sends block knowledge snapshot parts to an open Blocodex screen and turns presses of
 * the Blocodex key into opening the progression view.
 */
package fr.ixrerix.sanctuary.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.ixrerix.sanctuary.SanctuaryMod;
import fr.ixrerix.sanctuary.boats.ChickenBoat;
import fr.ixrerix.sanctuary.client.shader.EdgeHighlights;
import fr.ixrerix.sanctuary.client.shader.PixelShadows;
import fr.ixrerix.sanctuary.knowledge.BlockKnowledgePayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;

public final class SanctuaryKnowledgeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        registerClient();
    }

    public static void registerClient() {
        SanctuaryResourcePack.register();
        VortexCloudRenderer.register();
        PixelShadows.register();
        EdgeHighlights.register();
        ProgressionClient.register();
        StarClient.register();
        WeatherClient.register();
        ConstellationClient.register();
        StarInspectionClient.register();
        CrewBoatClient.register();
        // Applies synced settings on the client thread through execute, so code reading
        // ChickenBoat.clientSettings during ticks or rendering never sees a value written from the
        // network thread.
        ClientPlayNetworking.registerGlobalReceiver(ChickenBoat.Sync.TYPE,
                (payload, context) -> context.client().execute(() -> ChickenBoat.clientSettings = payload.settings()));
        // Resetting to DEFAULT on disconnect keeps one server's settings from carrying over into
        // the next world or server joined.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> ChickenBoat.clientSettings = ChickenBoat.Settings.DEFAULT);
        RecipeClient.register();
        NotificationClient.register();
        FoodDetailsClient.register();
        FoodKnowledgeClient.register();
        MultiblockScreen.register();
        FourneauModels.register();
        WrenchTextureModels.register();
        MetatableClient.register();
        ClayWorkshopScreen.register();
        StatuaryRenderer.register();
        GraveScreen.register();
        GraveInventoryScreen.register();
        TutorialClient.register();
        // The category must exist before the key-owning subsystems below register, since each of
        // them receives it to group its own key mappings.
        KeyMapping.Category category = KeyMapping.Category.register(SanctuaryMod.id("sanctuary"));
        DynamicLightClient.register(category);
        ZoomClient.register(category);
        LyingClient.register(category);
        CompanionClient.register(category);
        KeyMapping open = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "sanctuary.blocodex.key",
                InputConstants.Type.KEYBOARD,
                5,
                category));
        MiningClient.register(category);
        HotbarClient.register(category);
        InventorySortClient.register(category);
        BuildingClient.register();
        PlanClient.register(category);
        // Snapshot parts are forwarded only while a SanctuaryBlocodexScreen is the current screen;
        // parts that arrive while any other screen or none is shown are dropped.
        ClientPlayNetworking.registerGlobalReceiver(BlockKnowledgePayloads.SnapshotPart.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    Screen currentScreen = context.client().gui.screen();
                    if (currentScreen instanceof SanctuaryBlocodexScreen screen) {
                        screen.accept(payload);
                    }
                }));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining every queued click in a loop stops presses made while a screen was open
            // from firing later; the view opens only in a world with no screen already shown.
            while (open.consumeClick()) {
                if (client.player != null && client.gui.screen() == null) {
                    ProgressionClient.open(null);
                }
            }
        });
    }
}
