package fr.ixrerix.sanctuary.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.ixrerix.sanctuary.SanctuaryMod;
import fr.ixrerix.sanctuary.boats.ChickenBoat;
import fr.ixrerix.sanctuary.client.shader.PixelShadows;
import fr.ixrerix.sanctuary.knowledge.BlockKnowledgePayloads;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;

/**
 * Client entry point that wires up every client-side feature, network receiver and key binding in
 * one place.
 */
public final class SanctuaryKnowledgeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        registerClient();
    }

    public static void registerClient() {
        SanctuaryResourcePack.register();
        VortexCloudRenderer.register();
        PixelShadows.register();
        ProgressionClient.register();
        StarClient.register();
        WeatherClient.register();
        ConstellationClient.register();
        StarInspectionClient.register();
        CrewBoatClient.register();
        ClientPlayNetworking.registerGlobalReceiver(ChickenBoat.Sync.TYPE,
                (payload, context) -> context.client().execute(() -> ChickenBoat.clientSettings = payload.settings()));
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
        GraveScreen.register();
        GraveInventoryScreen.register();
        TutorialClient.register();
        // Every key binding below shares this one category, so it has to be created before any of
        // them is registered.
        KeyMapping.Category group = KeyMapping.Category.register(SanctuaryMod.id("sanctuary"));
        DynamicLightClient.register(group);
        ZoomClient.register(group);
        LyingClient.register(group);
        CompanionClient.register(group);
        // Key code 5 on the keyboard device, stored in the options under the name
        // sanctuary.blocodex.key.
        KeyMapping open = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("sanctuary.blocodex.key", InputConstants.Type.KEYBOARD,
                        5, group));
        MiningClient.register(group);
        HotbarClient.register(group);
        InventorySortClient.register(group);
        BuildingClient.register();
        PlanClient.register(group);
        // Snapshot parts are only delivered when a blocodex screen is open at the moment they are
        // handled; otherwise they are dropped.
        ClientPlayNetworking.registerGlobalReceiver(BlockKnowledgePayloads.SnapshotPart.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    Screen screen = context.client().gui.screen();
                    if (screen instanceof SanctuaryBlocodexScreen blocodex) blocodex.accept(payload);
                }));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining every queued click stops presses that arrive while the key cannot act from
            // firing later on.
            while (open.consumeClick()) {
                // The key does nothing without a player or while another screen is open.
                if (client.player != null && client.gui.screen() == null) {
                    ProgressionClient.open(null);
                }
            }
        });
    }
}
