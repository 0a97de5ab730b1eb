package fr.ixrerix.sanctuary.mixin.client;

import fr.ixrerix.sanctuary.client.shader.PixelShadows;

import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mark pixel shadows dirty on block changes and release them when everything is reloaded. */
@Mixin(LevelExtractor.class)
abstract class PixelShadowDirtyMixin {

    /**
     * Runs at HEAD, before the vanilla handler, so the shadow data is marked dirty for every block
     * change the extractor hears about, whatever it does next.
     */
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void sanctuary$dirty(BlockPos pos, int flags, CallbackInfo ci) {
        PixelShadows.dirtyBlock(pos);
    }

    /**
     * A full reload drops all shadow state, not single chunks, because every chunk is rebuilt
     * after it.
     */
    @Inject(method = "allChanged", at = @At("HEAD"))
    private void sanctuary$reload(CallbackInfo ci) {
        PixelShadows.release();
    }
}
