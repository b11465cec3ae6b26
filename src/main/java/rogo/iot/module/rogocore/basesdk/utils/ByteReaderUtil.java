package rogo.iot.module.rogocore.basesdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Sequential big-endian reader over a byte buffer. Strings and hex blocks carry a one-byte length
 * before their bytes. Reading past the end gives 0, "" or stops at the end.
 */
public class ByteReaderUtil {
    private byte[] data = new byte[0];
    private int pos;

    public void init(byte[] data) {
        this.data = data != null ? data : new byte[0];
        this.pos = 0;
    }

    public void skip(int count) {
        // A negative count does nothing, and the position never passes the end.
        pos = Math.min(data.length, pos + Math.max(0, count));
    }

    private int readByte() {
        // Past the end this gives 0 and does not advance.
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    /**
     * Four bytes, big-endian.
     */
    public int readInt() {
        // A first byte of 0x80 or more makes the result negative.
        return (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
    }

    /**
     * Two bytes, big-endian, unsigned.
     */
    public int readShort() {
        return (readByte() << 8) | readByte();
    }

    private byte[] readBlock() {
        // The length is cut to the bytes left, so a truncated block is read only as far as the
        // data goes.
        int len = Math.min(readByte(), data.length - pos);
        byte[] block = new byte[len];
        System.arraycopy(data, pos, block, 0, len);
        pos += len;
        return block;
    }

    /**
     * A length byte, then that many UTF-8 bytes. With alignWord the block is padded to an even
     * size (the buffer is made of 16-bit words), so a pad byte follows an even-length string.
     */
    public String readString(boolean alignWord) {
        byte[] block = readBlock();
        // The length byte plus the block must be even. Length 4 gives 5 bytes, so one pad byte is
        // skipped, making 6; length 3 gives 4 bytes and no pad.
        if (alignWord && (block.length + 1) % 2 != 0) skip(1);
        return new String(block, StandardCharsets.UTF_8);
    }

    /**
     * A length byte, then that many bytes, as lowercase hex; the block is padded to an even size
     * like readString(true).
     */
    public String readHex() {
        byte[] block = readBlock();
        if ((block.length + 1) % 2 != 0) skip(1);
        StringBuilder sb = new StringBuilder(block.length * 2);
        for (byte b : block) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
