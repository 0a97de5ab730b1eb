// Stand-in for the game's level render state, written from the mod's calls.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
