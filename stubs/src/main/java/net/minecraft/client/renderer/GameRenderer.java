// Stand-in for the game's renderer front, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState state = new GameRenderState();
    /** The window's colour and depth, resized with it. */
    private final TextureTarget main = new TextureTarget("Main", 854, 480, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);

    public GameRenderState gameRenderState() { return state; }
    public RenderTarget mainRenderTarget() { return main; }
}
