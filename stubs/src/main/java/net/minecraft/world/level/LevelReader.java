// Stand-in for the game's level reader: only what the mod calls, written from those calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
