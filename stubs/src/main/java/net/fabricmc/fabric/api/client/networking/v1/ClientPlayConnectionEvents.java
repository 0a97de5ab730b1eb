// Stand-in for the loader API's client connection events: only what the mod and the stand-in call, written from those calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** The stand-in has no packet listener or sender objects: the host passes what it has (or null) as handler and sender. */
public final class ClientPlayConnectionEvents {
    /** Fired by the host once the client joined a world. */
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) -> listeners.forEach(l -> l.onPlayReady(handler, sender, client)));
    /** Fired by the host when the client leaves the world. */
    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> listeners.forEach(l -> l.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {
    }

    public interface Join {
        void onPlayReady(Object handler, Object sender, Minecraft client);
    }

    public interface Disconnect {
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
