// Stand-in for Minecraft 1.21's RegistryByteBuf (intermediary class_9129): a growable byte buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    public void writeByte(int b) { // stand-in only
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
    }

    public byte readByte() { // stand-in only
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[readIndex++];
    }

    public void writeBoolean(boolean value) { // stand-in only
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() { // stand-in only
        return readByte() != 0;
    }

    public void writeVarInt(int value) { // stand-in only: 7 bits a byte, high bit = more follows
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() { // stand-in only
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too long");
    }

    public void writeString(String value) { // stand-in only: UTF-8 length (VarInt) then bytes
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) writeByte(b);
    }

    public String readString() { // stand-in only
        int length = readVarInt();
        // No 32767-character cap here, unlike Minecraft's string reads.
        if (length < 0 || length > writeIndex - readIndex) throw new IndexOutOfBoundsException("Bad string length " + length);
        String s = new String(bytes, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return s;
    }

    public int readableBytes() { // stand-in only
        return writeIndex - readIndex;
    }
}
