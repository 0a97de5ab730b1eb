// Stand-in for the loader's main entrypoint type: only what the mod calls, written from those calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
