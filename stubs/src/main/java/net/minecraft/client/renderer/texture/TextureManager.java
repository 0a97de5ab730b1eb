// Stand-in for the game's texture manager, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public AbstractTexture getTexture(Identifier id) {
        // The block atlas is stitched with the block models, on first use.
        if (id.equals(TextureAtlas.LOCATION_BLOCKS)) Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        AbstractTexture texture = textures.get(id);
        // Unknown ids throw here; the game loads them from resources.
        if (texture == null) throw new IllegalArgumentException("No texture " + id);
        return texture;
    }
}
