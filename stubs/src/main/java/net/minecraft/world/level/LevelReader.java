// Stand-in for the game's level reader, written from the mod's calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
