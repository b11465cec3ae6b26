/*
 * Reads a received message in either layout the builder writes. parseWithHeader checks and reads
 * the extended header, parseSimple takes the 5-byte short form, and init sets the same state from
 * values already known. Each one sets the inherited readOffset and remaining, so field reading
 * continues after the header. hasHeader decides whether getCommand, isAckCommand and getMsgIdValue
 * read the header or return 0 or false.
 */
package jalvelix;

import rogo.iot.module.platform.utils.ByteUtil;

public class MsgBlockReader extends MsgBlockFieldReader {
    private final String readerName = "MsgBlockReader";
    private int msgId;
    private String extraHex;
    private int totalLength;
    private boolean hasHeader = true;


    public String getExtraHex() {
        return this.extraHex;
    }

    /**
     * Byte 9 is where the builder's build places the command.
     */
    public byte getCommand() {
        if (this.hasHeader) {
            return this.data[9];
        }
        return 0;
    }

    /**
     * True only for 13, 15 and 16; 17, 18 and 20 pass setCommandChecked but give false here.
     */
    public boolean isAckCommand() {
        if (this.hasHeader) {
            switch (this.data[9]) {
                case 13:
                case 15:
                case 16:
                    return true;
            }
        }

        return false;
    }

    /**
     * Short form: reading starts at byte 5, so remaining is the length minus 5, and the command
     * and message id read as 0.
     */
    public void parseSimple(byte[] bytes) {
        totalLength = bytes.length;
        data = bytes;
        readOffset = 5;
        remaining = totalLength - readOffset;
        hasHeader = false;
    }

    /**
     * The header checks of parseWithHeader, without reading anything.
     */
    public static boolean validate(byte[] bytes) {
        return bytes != null && bytes.length >= 11 && 11 + ByteUtil.getUByte2Int(bytes[10]) <= bytes.length;
    }

    // Reads the message id from bytes 7-8 and the hex id whose length is stored in byte 10
    public void parseWithHeader(byte[] bytes) {
        if (bytes == null || bytes.length < 11) {
            throw new IllegalArgumentException("message shorter than header");
        }
        // Example: byte 10 = 4 needs at least 15 bytes.
        if (11 + ByteUtil.getUByte2Int(bytes[10]) > bytes.length) {
            throw new IllegalArgumentException("header length exceeds message");
        }
        totalLength = bytes.length;
        data = bytes;
        msgId = ByteUtil.getUShort(data[7], data[8]);
        int idLength = ByteUtil.getUByte2Int(data[10]);
        readOffset = 11;
        extraHex = "";
        // Concatenates ByteUtil.byteToHex of each id byte in order, which leaves readOffset at 11
        // plus the id length.
        for (int j = 0; j < idLength; j++) {
            extraHex += ByteUtil.byteToHex(data[readOffset]);
            readOffset++;
        }
        remaining = totalLength - readOffset;
        hasHeader = true;
    }

    /**
     * An id of -1 means no header: offset and hex are ignored, reading starts at byte 5, and
     * extraHex keeps its previous value.
     */
    public void init(String hex, int id, int offset, byte[] bytes) {
        hasHeader = id != -1;
        totalLength = bytes.length;
        data = bytes;
        msgId = id;
        if (hasHeader) {
            readOffset = offset;
            extraHex = hex;
        } else {
            readOffset = 5;
        }
        remaining = totalLength - readOffset;
    }

    public byte getByte0() {
        return data[0];
    }

    public byte getByte1() {
        return data[1];
    }

    public byte getByte2() {
        return data[2];
    }

    public byte getByte3() {
        return data[3];
    }

    public int getByte3Unsigned() {
        return ByteUtil.getUByte2Int(getByte3());
    }

    public byte getByte4() {
        return data[4];
    }

    public int getByte4Unsigned() {
        return ByteUtil.getUByte2Int(getByte4());
    }

    public int getShort34() {
        return ByteUtil.getUShort(data[3], data[4]);
    }

    public int getMsgIdValue() {
        if (hasHeader) {
            return msgId;
        }
        return 0;
    }
}
