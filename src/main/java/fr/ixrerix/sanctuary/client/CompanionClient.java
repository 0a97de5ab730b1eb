package fr.ixrerix.sanctuary.client;

import net.minecraft.client.KeyMapping;

/** The first commit holds none of this feature: only the call the client entrypoint makes. */
public final class CompanionClient {
    public static void register(KeyMapping.Category category) {}
}
