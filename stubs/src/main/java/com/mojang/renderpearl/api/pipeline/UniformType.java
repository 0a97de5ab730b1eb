// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public enum UniformType { UNIFORM_BUFFER, COMBINED_IMAGE_SAMPLER }
