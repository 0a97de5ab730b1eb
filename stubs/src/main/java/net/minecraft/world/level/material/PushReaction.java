// Stand-in for the game's piston push reaction: only what the mod calls, written from those calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE
}
