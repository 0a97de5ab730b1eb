// Stand-in for the game's piston push reaction, written from the mod's calls.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE }
