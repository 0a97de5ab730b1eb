/*
 * Tells the pixel shadow, procedural PBR and bloom caches which block or chunk changed in the
 * client world, calling all three in the same order from each hook and never cancelling the
 * vanilla method.
 */
package fr.ixrerix.sanctuary.mixin.client;

import fr.ixrerix.sanctuary.client.shader.Bloom;
import fr.ixrerix.sanctuary.client.shader.PixelShadows;
import fr.ixrerix.sanctuary.client.shader.ProceduralPbr;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mark pixel shadows dirty when block or chunk data changes.
 */
@Mixin(ClientLevel.class)
abstract class PixelShadowLevelMixin {
    @Inject(method = "setBlocksDirty", at = @At("HEAD"))
    private void sanctuary$block(BlockPos pos, BlockState before, BlockState after, CallbackInfo ci) {
        // Block states are shared instances, so an identity check skips updates where the state
        // did not change.
        if (before == after) return;
        PixelShadows.dirtyBlock(pos);
        ProceduralPbr.dirtyBlock(pos);
        Bloom.dirtyBlock(pos);
    }

    /**
     * Runs at TAIL, after the vanilla load code has finished, so the caches see the loaded chunk.
     */
    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void sanctuary$loaded(ChunkPos pos, CallbackInfo ci) {
        PixelShadows.dirtyChunk(pos.x(), pos.z());
        ProceduralPbr.dirtyChunk(pos.x(), pos.z());
        Bloom.dirtyChunk(pos.x(), pos.z());
    }

    /**
     * Runs at HEAD, before the vanilla unload code, so the chunk is marked while it is still
     * loaded.
     */
    @Inject(method = "unload", at = @At("HEAD"))
    private void sanctuary$unload(LevelChunk chunk, CallbackInfo ci) {
        PixelShadows.dirtyChunk(chunk.getPos().x(), chunk.getPos().z());
        ProceduralPbr.dirtyChunk(chunk.getPos().x(), chunk.getPos().z());
        Bloom.dirtyChunk(chunk.getPos().x(), chunk.getPos().z());
    }
}
