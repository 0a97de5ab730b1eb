// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.textures;

public enum FilterMode { NEAREST, LINEAR }
