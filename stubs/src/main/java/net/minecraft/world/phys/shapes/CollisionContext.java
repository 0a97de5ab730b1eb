// Stand-in for the game's collision context, written from the mod's calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the stand-in's shapes do not depend on it. */
public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() { }; }
}
