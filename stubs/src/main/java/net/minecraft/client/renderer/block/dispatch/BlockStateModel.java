// Stand-in for the game's block state models, written from the mod's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.util.RandomSource;

public record BlockStateModel(List<BlockStateModelPart> parts) {
    /**
     * Ignores the random source; the game's weighted models pick variants with it.
     */
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) {
        out.addAll(parts);
    }
}
