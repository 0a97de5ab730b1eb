// Stand-in for the loader's client entrypoint type: only what the mod calls, written from those calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
