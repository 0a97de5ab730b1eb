// Stand-in for the loader API's key mapping helper: only what the mod calls, written from those calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Adds the mapping to the client's key mappings, so key presses reach it. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Fabric throws on a repeated mapping name; this stub adds it again.
        KeyMapping.ALL.add(mapping);
        return mapping;
    }
}
