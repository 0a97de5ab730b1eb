package fr.ixrerix.sanctuary.client;

import net.minecraft.client.KeyMapping;

/** Called by the client entrypoint; its register registers nothing on the client. */
public final class InventorySortClient {
    /**
     * The category is accepted but unused.
     */
    public static void register(KeyMapping.Category category) {}
}
