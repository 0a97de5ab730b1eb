// Stand-in for the game's string tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;

public record StringTag(String value) implements Tag {
    public byte getId() { return 8; }

    public StringTag copy() { return this; }

    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
}
