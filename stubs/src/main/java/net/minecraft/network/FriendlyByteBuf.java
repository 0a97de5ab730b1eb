// Stand-in for the game's network byte buffer: only what the codecs call, written from those calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** A growable byte buffer with a write index and a read index; reading past the written bytes throws. */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writer;
    private int reader;

    public int readableBytes() {
        return writer - reader;
    }

    public FriendlyByteBuf writeByte(int b) {
        if (writer == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writer++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writer + " bytes)");
        return bytes[reader++];
    }

    public FriendlyByteBuf writeInt(int i) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(i >>> shift);
        return this;
    }

    public int readInt() {
        int i = 0;
        for (int n = 0; n < 4; n++) i = i << 8 | readByte() & 0xFF;
        return i;
    }

    public FriendlyByteBuf writeLong(long l) {
        writeInt((int) (l >>> 32));
        return writeInt((int) l);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    /** Seven bits per byte, low bits first, high bit set while more bytes follow. */
    public FriendlyByteBuf writeVarInt(int i) {
        while ((i & ~0x7F) != 0) {
            writeByte(i & 0x7F | 0x80);
            i >>>= 7;
        }
        return writeByte(i);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * Strings have no length limit here, unlike the game, which rejects strings over 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        // Only the readable bytes bound the length here, where the game also caps it at three
        // bytes per allowed character.
        if (length < 0 || length > readableBytes()) throw new IllegalStateException("String length " + length + " exceeds the buffer");
        String s = new String(bytes, reader, length, StandardCharsets.UTF_8);
        reader += length;
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
