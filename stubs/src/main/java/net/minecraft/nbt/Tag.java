// Stand-in for the game's NBT tag: only what the mod calls, written from those calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public sealed interface Tag permits CompoundTag, IntTag, StringTag, IntArrayTag, LongTag, ByteTag {
    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;
}
