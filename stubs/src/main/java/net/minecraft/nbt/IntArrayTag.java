// Stand-in for the game's int array tag, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;
import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() { return 11; }

    public IntArrayTag copy() { return new IntArrayTag(value.clone()); }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }

    @Override
    public int hashCode() { return Arrays.hashCode(value); }

    /**
     * Plain list text, not the game's SNBT form [I;1,2].
     */
    @Override
    public String toString() { return Arrays.toString(value); }
}
