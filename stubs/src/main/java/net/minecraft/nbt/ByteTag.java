// Stand-in for the game's byte tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;

public record ByteTag(byte value) implements Tag {
    public byte getId() { return 1; }

    public ByteTag copy() { return this; }

    public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
