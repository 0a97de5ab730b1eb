// Stand-in for the game's long tag: only what the mod calls, written from those calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public byte getId() {
        return 4;
    }

    public LongTag copy() {
        return this;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }
}
