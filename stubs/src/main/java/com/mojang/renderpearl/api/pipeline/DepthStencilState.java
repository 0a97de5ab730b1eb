// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp compare, boolean write) {}
