// Stand-in for the game's level render state: only what the mod reads, filled each frame by the stand-in client.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
