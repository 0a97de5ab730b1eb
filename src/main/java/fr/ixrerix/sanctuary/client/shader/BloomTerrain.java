package fr.ixrerix.sanctuary.client.shader;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The emitters near the camera for Bloom, tracked and meshed by PbrTerrain's code: blocks that
 * give light, and ores, which ore emission lights. Their materials are emission masks from the
 * sprites' bright pixels: a mask texel holds the glow of a light-giving block in red, that of an
 * ore in green and the larger of both in alpha. Quads whose sprite has no bright pixel are left out.
 */
final class BloomTerrain extends PbrTerrain {
    BloomTerrain() {
        super(new EmissionMasks());
    }

    /**
     * An ore is any block whose registry path ends in "_ore", whatever namespace it comes from.
     */
    static boolean ore(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("_ore");
    }

    private static final class EmissionMasks extends PbrMaterials {
        EmissionMasks() {
            super("Sanctuary emission masks");
        }

        @Override
        boolean candidate(BlockState state) {
            return state.getLightEmission() > 0 || ore(state);
        }

        /**
         * A light-giving block glows wherever it is not dark; an ore only where a pixel is clearly
         * brighter than the sprite's mean, its vein rather than the stone around it.
         */
        @Override
        int texel(int argb, float bright, float mean, BlockState state) {
            boolean light = state.getLightEmission() > 0;
            // A light-giving block ramps from brightness 0.35 (mask 0) to 0.60 (mask 255). An ore
            // ramps from 0.15 above the sprite's mean: with mean 0.40, brightness 0.55 gives 0 and
            // 0.80 gives 255.
            int mask = channel((bright - (light ? 0.35f : mean + 0.15f)) / 0.25f);
            if (argb >>> 24 == 0 || mask == 0) {
                return 0;
            }
            // Only one of red or green is set, so the alpha mask always equals the larger of the
            // two.
            return mask << 24 | (light ? mask << 16 : mask << 8);
        }
    }
}
