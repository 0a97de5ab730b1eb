// Stand-in for the game's NBT tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public sealed interface Tag permits CompoundTag, ByteTag, IntTag, StringTag, IntArrayTag {
    byte getId();

    Tag copy();

    /** The payload in the game's binary form. */
    void write(DataOutput out) throws IOException;
}
