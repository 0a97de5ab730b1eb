// Stand-in for the game's NBT tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;

public sealed interface Tag permits CompoundTag, ByteTag, IntTag, StringTag, IntArrayTag {
    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;
}
