package fr.ixrerix.sanctuary;

import fr.ixrerix.sanctuary.boats.ChickenBoat;
import fr.ixrerix.sanctuary.knowledge.BlockKnowledgePayloads;
import fr.ixrerix.sanctuary.plans.Statuary;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Main entry point: registers the statuary content and the payload types sent to clients. */
public final class SanctuaryMod implements ModInitializer {
    public static final String MOD_ID = "sanctuary";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Puts the path in the mod's namespace: id("chicken_boat_sync") is
     * sanctuary:chicken_boat_sync.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Loading Statuary registers its blocks, items, block entity type and menu type.
        Statuary.register();
        // Main initializers run before client ones. These types and codecs are therefore
        // registered before the client entrypoint adds receivers for them.
        PayloadTypeRegistry.clientboundPlay().register(ChickenBoat.Sync.TYPE, ChickenBoat.Sync.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BlockKnowledgePayloads.SnapshotPart.TYPE, BlockKnowledgePayloads.SnapshotPart.CODEC);
        LOGGER.info("Sanctuary initialised");
    }
}
