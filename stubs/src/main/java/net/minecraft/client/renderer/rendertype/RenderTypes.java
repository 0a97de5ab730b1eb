// Stand-in for the game's render type factory, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entitySolid(Identifier texture) {
        return new RenderType("entity_solid", texture);
    }
}
