package fr.ixrerix.sanctuary.mixin.client;

import fr.ixrerix.sanctuary.client.shader.Bloom;
import fr.ixrerix.sanctuary.client.shader.PixelShadows;
import fr.ixrerix.sanctuary.client.shader.ProceduralPbr;
import fr.ixrerix.sanctuary.client.shader.ScreenSpaceGI;

import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards the level extractor's change notifications to the shader caches so they rebuild data
 * for blocks, sections or the whole world.
 */
@Mixin(LevelExtractor.class)
abstract class PixelShadowDirtyMixin {

    /**
     * Runs at HEAD, before the vanilla handler, so the shadow data is marked dirty for every block
     * change the extractor hears about, whatever it does next.
     */
    @Inject(method = "blockChanged", at = @At("HEAD"))
    private void sanctuary$dirty(BlockPos pos, int flags, CallbackInfo ci) {
        PixelShadows.dirtyBlock(pos);
        ProceduralPbr.dirtyBlock(pos);
        Bloom.dirtyBlock(pos);
    }

    /**
     * A full reload drops all shadow state, not single chunks, because every chunk is rebuilt
     * after it.
     * A full reload drops every cache, including ScreenSpaceGI, which has no per-block
     * invalidation here.
     */
    @Inject(method = "allChanged", at = @At("HEAD"))
    private void sanctuary$reload(CallbackInfo ci) {
        PixelShadows.release();
        ProceduralPbr.release();
        Bloom.release();
        ScreenSpaceGI.release();
    }

    /**
     * Only ProceduralPbr reacts to section-level dirtiness; the other caches track single blocks
     * or chunks.
     */
    @Inject(method = "setSectionDirty", at = @At("HEAD"))
    private void sanctuary$pbrLight(int x, int y, int z, CallbackInfo ci) {
        ProceduralPbr.dirtySection(x, y, z);
    }
}
