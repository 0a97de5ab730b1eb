// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, DST_COLOR }
