// Stand-in for the game's dynamic texture, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        texture = RenderSystem.getDevice().createTexture(label.get(), GpuFormat.RGBA8_UNORM, pixels.getWidth(), pixels.getHeight());
        textureView = RenderSystem.getDevice().createTextureView(texture);
        upload();
    }

    public void upload() {
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, pixels);
    }

    public NativeImage getPixels() { return pixels; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
