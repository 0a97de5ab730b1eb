// Stand-in for the mod list's API: only what the mod calls, written from those calls.
package com.terraformersmc.modmenu.api;

/** A mod's "modmenu" entrypoint; its factory builds the mod's configuration screen. */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
