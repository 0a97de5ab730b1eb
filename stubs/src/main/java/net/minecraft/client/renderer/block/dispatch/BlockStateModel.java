// Stand-in for the game's block state models: only what the mod calls, written from those calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public record BlockStateModel(List<BlockStateModelPart> parts) {
    /** The parts drawn for one placement (the stand-in's models have no random variants). */
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        out.addAll(parts);
    }
}
