// Stand-in host's client driver: what a player does at the client (frames, keys, window, screens), for tests and the example.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public final class ClientDriver {
    private static float rain;
    private static DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    private static FogType fog = FogType.NONE;
    private static SubmitNodeCollector collector = new SubmitNodeCollector();

    private ClientDriver() {}

    /** The client level's day time in ticks (0 sunrise, 6000 noon, 18000 midnight; the moon phase moves on each 24000). */
    public static void setTime(long ticks) { Minecraft.getInstance().level.setDayTime(ticks); }
    public static void setRaining(boolean raining) { rain = raining ? 1 : 0; }
    public static void setSkybox(DimensionType.Skybox sky) { skybox = sky; }
    /** What the camera is in: NONE (air), WATER, LAVA, ... */
    public static void setFog(FogType type) { fog = type; }

    /** The client's part of Host.tick (after the server's): runs the queued client tasks, then END_CLIENT_TICK. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    /**
     * One frame (nothing without a level and player): fills the level render state from the player's eye
     * and the settings above, draws the level (the render hook) with a 70 degree perspective, then extracts
     * and submits each block entity that has a renderer into a fresh {@link #collector()}.
     */
    public static void renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        collector = new SubmitNodeCollector();
        if (mc.level == null || mc.player == null) return;
        var state = mc.gameRenderer.gameRenderState().levelRenderState;
        CameraRenderState camera = state.cameraRenderState;
        camera.pos = new Vec3(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ());
        camera.viewRotationMatrix.rotationX((float) Math.toRadians(mc.player.getXRot())).rotateY((float) Math.toRadians(mc.player.getYRot() + 180));
        camera.fogType = fog;
        var fogData = camera.fogData;
        fogData.renderDistanceEnd = LevelRenderer.renderDistance * 16;
        fogData.renderDistanceStart = fogData.renderDistanceEnd - Math.clamp(fogData.renderDistanceEnd / 10, 4, 64);
        fogData.environmentalStart = fog == FogType.NONE ? 1024 : fog == FogType.WATER ? -8 : 0;
        fogData.environmentalEnd = fog == FogType.NONE ? 2048 : fog == FogType.WATER ? 96 : 2;
        SkyRenderState sky = state.skyRenderState;
        long time = mc.level.getDayTime();
        sky.sunAngle = (float) (Math.floorMod(time - 6000, 24000) / 24000.0 * Math.PI * 2);
        sky.moonAngle = (float) ((sky.sunAngle + Math.PI) % (Math.PI * 2));
        sky.moonPhase = SkyRenderState.MoonPhase.values()[(int) Math.floorMod(time / 24000, 8)];
        sky.skybox = skybox;
        // Rain is all or nothing here, while the game's rain level fades in and out over ticks.
        sky.rainBrightness = 1 - rain;
        var main = mc.gameRenderer.mainRenderTarget();
        // The field of view is fixed at 70 degrees, where the game uses the player's FOV option
        // and its modifiers.
        mc.levelRenderer.renderLevel(new Matrix4f().perspective((float) Math.toRadians(70), (float) main.width / main.height,
            0.05f, LevelRenderer.renderDistance * 64f, RenderSystem.getDevice().getDeviceInfo().isZZeroToOne()));
        // Every block entity in every loaded chunk is submitted, with none of the game's frustum
        // or distance culling.
        for (LevelChunk chunk : mc.level.getChunkSource().chunks()) {
            for (BlockEntity entity : chunk.getBlockEntities().values()) {
                BlockEntityRenderer<BlockEntity, BlockEntityRenderState> renderer = BlockEntityRenderers.renderer(entity.getType());
                if (renderer == null) continue;
                BlockEntityRenderState renderState = renderer.createRenderState();
                renderer.extractRenderState(entity, renderState, 1, camera.pos, null);
                PoseStack pose = new PoseStack();
                pose.translate(renderState.blockPos.getX() - camera.pos.x, renderState.blockPos.getY() - camera.pos.y, renderState.blockPos.getZ() - camera.pos.z);
                renderer.submit(renderState, pose, collector, camera);
            }
        }
    }

    /** What the last frame's block entity renderers, or the last item drawn, submitted. */
    public static SubmitNodeCollector collector() { return collector; }

    /** Draws an item through the special model its item definition names; returns the quads submitted (0 without one). */
    public static <T> int renderItem(ItemStack stack) {
        collector = new SubmitNodeCollector();
        SpecialModelRenderer<T> renderer = ItemModelResolver.special(stack);
        if (renderer == null) return 0;
        renderer.submit(renderer.extractArgument(stack), new PoseStack(), collector, 0xF000F0, OverlayTexture.NO_OVERLAY, false, 0);
        return collector.quads();
    }

    /** A key goes down: each key mapping bound to it counts one click, read by consumeClick on the next tick. */
    public static void pressKey(int code) { KeyMapping.click(InputConstants.Type.KEYBOARD, code); }
    public static void resize(int width, int height) { Minecraft.getInstance().resize(width, height); }
    public static Screen screen() { return Minecraft.getInstance().gui.screen(); }

    /** Presses the first control of the open screen whose text contains this; throws if there is none. */
    public static void click(String text) {
        List<String> seen = new ArrayList<>();
        for (AbstractWidget widget : screen().children()) {
            if (widget.getMessage().getString().contains(text)) {
                widget.onPress();
                return;
            }
            seen.add(widget.getMessage().getString());
        }
        throw new IllegalArgumentException("No control with \"" + text + "\" in " + seen);
    }
}
