// Stand-in for the game's random source, written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return random::setSeed;
    }

    void setSeed(long seed);
}
