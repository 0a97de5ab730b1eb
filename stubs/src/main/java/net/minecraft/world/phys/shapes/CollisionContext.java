// Stand-in for the game's collision context, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() { }; }
}
