// Stand-in for the loader API's client lifecycle events: only what the mod and the stand-in call, written from those calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    /** Fired by the host when the client shuts down. */
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> listeners.forEach(l -> l.onClientStopping(client)));

    private ClientLifecycleEvents() {
    }

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
