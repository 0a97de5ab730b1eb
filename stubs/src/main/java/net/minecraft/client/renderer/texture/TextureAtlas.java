// Stand-in for the game's texture atlas, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** Sprites stitched in a square grid of equal cells into one RGBA texture. */
public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location, List<SpriteContents> contents) {
        int cell = contents.stream().mapToInt(c -> Math.max(c.width(), c.height())).max().orElse(16);
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(contents.size())));
        int size = Integer.highestOneBit(columns * cell - 1) << 1;
        try (NativeImage pixels = new NativeImage(size, size, false)) {
            for (int i = 0; i < contents.size(); i++) {
                SpriteContents sprite = contents.get(i);
                int x = i % columns * cell, y = i / columns * cell;
                for (int p = 0; p < sprite.width() * sprite.height(); p++)
                    pixels.setPixel(x + p % sprite.width(), y + p / sprite.width(), sprite.getOriginalImage().getPixel(p % sprite.width(), p / sprite.width()));
                sprites.put(sprite.name(), new TextureAtlasSprite(location, sprite, size, size, x, y));
            }
            texture = RenderSystem.getDevice().createTexture(location.toString(), GpuFormat.RGBA8_UNORM, size, size);
            textureView = RenderSystem.getDevice().createTextureView(texture);
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, pixels);
        }
    }

    /**
     * Unknown names give null here; the game's atlas falls back to its missing-texture sprite.
     */
    public TextureAtlasSprite getSprite(Identifier name) { return sprites.get(name); }
}
