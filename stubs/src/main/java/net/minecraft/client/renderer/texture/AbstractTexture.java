// Stand-in for the game's textures, written from the mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;

    public GpuTexture getTexture() { return texture; }
    public GpuTextureView getTextureView() { return textureView; }

    @Override
    public void close() {
        if (texture != null) texture.close();
        texture = null;
        textureView = null;
    }
}
