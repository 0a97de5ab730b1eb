// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp { LESS_THAN }
