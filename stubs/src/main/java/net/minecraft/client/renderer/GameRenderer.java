// Stand-in for the game's renderer front, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState state = new GameRenderState();
    private TextureTarget main;
    private int width = 854;
    private int height = 480;

    public GameRenderState gameRenderState() { return state; }

    public RenderTarget mainRenderTarget() {
        if (main == null) main = new TextureTarget("Main", width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
        return main;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (main != null) main.resize(width, height);
    }
}
