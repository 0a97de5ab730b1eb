package fr.ixrerix.sanctuary.mixin.client;

import fr.ixrerix.sanctuary.client.shader.PixelShadows;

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
        // Compares by reference; block states are shared instances, so an unchanged state skips
        // the dirty mark while any real change still triggers it.
        if (before != after) PixelShadows.dirtyBlock(pos);
    }

    /**
     * Injected at TAIL so the chunk is already in the level when shadows are marked for rebuild.
     */
    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void sanctuary$loaded(ChunkPos pos, CallbackInfo ci) {
        PixelShadows.dirtyChunk(pos.x(), pos.z());
    }

    /**
     * Injected at HEAD, while the chunk still holds its position and data, so its shadows are
     * cleared before it goes.
     */
    @Inject(method = "unload", at = @At("HEAD"))
    private void sanctuary$unload(LevelChunk chunk, CallbackInfo ci) {
        PixelShadows.dirtyChunk(chunk.getPos().x(), chunk.getPos().z());
    }
}
