// Stand-in for the game's int tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;

public record IntTag(int value) implements Tag {
    public byte getId() { return 3; }

    public IntTag copy() { return this; }

    public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
