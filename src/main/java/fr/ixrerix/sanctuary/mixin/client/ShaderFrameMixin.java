package fr.ixrerix.sanctuary.mixin.client;

import fr.ixrerix.sanctuary.client.shader.Bloom;
import fr.ixrerix.sanctuary.client.shader.EdgeHighlights;
import fr.ixrerix.sanctuary.client.shader.PixelShadows;
import fr.ixrerix.sanctuary.client.shader.ProceduralPbr;
import fr.ixrerix.sanctuary.client.shader.ScreenSpaceGI;

import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the render effects each frame: every effect gets the frame's projection before the level is
 * drawn, and draws its passes over the main target after it.
 */
@Mixin(LevelRenderer.class)
abstract class ShaderFrameMixin {
    /**
     * Captured at HEAD so every effect has this frame's projection before its render call at TAIL.
     */
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void sanctuary$projection(Matrix4f projection, CallbackInfo ci) {
        PixelShadows.captureProjection(projection);
        ProceduralPbr.captureProjection(projection);
        EdgeHighlights.captureProjection(projection);
        Bloom.captureProjection(projection);
        ScreenSpaceGI.captureProjection(projection);
    }

    /**
     * PixelShadows runs before ProceduralPbr, which reads that frame's shadow map and uniforms.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void sanctuary$effects(Matrix4f projection, CallbackInfo ci) {
        PixelShadows.render();
        ProceduralPbr.render();
        // The remaining effects draw in the listed order, each over what the ones before left in
        // the main target.
        EdgeHighlights.render();
        Bloom.render();
        ScreenSpaceGI.render();
    }
}
