// Stand-in for the game's texture atlas, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private final int width;
    private final int height;

    public TextureAtlas(Identifier location, List<SpriteContents> contents) {
        this.location = location;
        int cell = contents.stream().mapToInt(c -> Math.max(c.width(), c.height())).max().orElse(16);
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(contents.size())));
        width = height = Integer.highestOneBit(columns * cell - 1) << 1;
        try (NativeImage pixels = new NativeImage(width, height, false)) {
            for (int i = 0; i < contents.size(); i++) {
                SpriteContents sprite = contents.get(i);
                int x = i % columns * cell;
                int y = i / columns * cell;
                for (int px = 0; px < sprite.width(); px++)
                    for (int py = 0; py < sprite.height(); py++)
                        pixels.setPixel(x + px, y + py, sprite.getOriginalImage().getPixel(px, py));
                sprites.put(sprite.name(), new TextureAtlasSprite(location, sprite, width, height, x, y));
            }
            texture = RenderSystem.getDevice().createTexture(location.toString(), GpuFormat.RGBA8_UNORM, width, height);
            textureView = RenderSystem.getDevice().createTextureView(texture);
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, pixels);
        }
    }

    public Identifier location() { return location; }

    public TextureAtlasSprite getSprite(Identifier name) {
        return sprites.get(name);
    }

    public Map<Identifier, TextureAtlasSprite> sprites() { return sprites; }
}
