// Stand-in for the game's NBT reader and writer, written from the mod's calls.
package net.minecraft.nbt;

import java.io.*;

/** The game's uncompressed binary form: a root compound with an empty name. */
public final class NbtIo {
    public static byte[] toBytes(CompoundTag tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(10);
            out.writeUTF("");
            tag.write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static CompoundTag fromBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (CompoundTag) read(in, 10);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads only byte, int, string, int array and compound tags; any other type id throws, while
     * the game reads every tag type.
     */
    private static Tag read(DataInput in, int id) throws IOException {
        switch (id) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 8: return new StringTag(in.readUTF());
            case 11:
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            case 10:
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) tag.put(in.readUTF(), read(in, t));
                return tag;
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
