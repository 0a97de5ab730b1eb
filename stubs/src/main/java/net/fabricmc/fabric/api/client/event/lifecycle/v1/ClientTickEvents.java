// Stand-in for the loader API's client tick events: only what the mod and the stand-in call, written from those calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    /** Fired by the host at the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> listeners.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
