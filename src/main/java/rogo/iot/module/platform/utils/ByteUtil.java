/*
 * Converts between signed Java bytes and unsigned ints, fixed-width byte arrays, hex text and
 * binary-digit strings. Readers mask each byte with 0xFF before shifting so a negative byte cannot
 * smear sign bits over the result; writers cast to byte, keeping only the low eight bits of each
 * shifted value. All methods are static and keep no state apart from the constant digit table.
 */
package rogo.iot.module.platform.utils;

/**
 * Byte helpers. Multi-byte values are big-endian (B0 is the high byte); hex is lower case.
 */
public final class ByteUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtil() {
    }

    public static int getUShort(byte high, byte low) {
        // Example: high 0x12 and low (byte) 0xFE give 0x12FE = 4862; without the mask low would be
        // -2 and set every high bit.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * First two bytes as an unsigned short; one byte gives its unsigned value, null or empty 0.
     */
    public static int getUShort(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        if (bytes.length == 1) {
            return bytes[0] & 0xFF;
        }
        return getUShort(bytes[0], bytes[1]);
    }

    /**
     * Parses a string of binary digits.
     */
    public static int getUShort(String binary) {
        // Throws NumberFormatException when the text is not a base-2 number or exceeds the int
        // range.
        return Integer.parseInt(binary, 2);
    }

    public static byte getUShortB0(int value) {
        return (byte) (value >> 8);
    }

    public static byte getUShortB1(int value) {
        return (byte) value;
    }

    public static byte getUByte(int value) {
        return (byte) value;
    }

    public static int getUByte2Int(byte value) {
        return value & 0xFF;
    }

    public static String byteToHex(byte value) {
        // The shift sign-extends a negative byte, so the & 0xF is needed: (byte) 0xAB gives "ab".
        return new String(new char[]{HEX[(value >> 4) & 0xF], HEX[value & 0xF]});
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    /**
     * Null for null, odd-length or non-hex input.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a non-hex character, which makes the whole result null;
            // upper- and lower-case digits both parse.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static String getShortHex(int value) {
        // Only the low 16 bits are printed, so -1 gives "ffff" and 0x12345 gives "2345".
        return String.format("%04x", value & 0xFFFF);
    }

    public static byte[] shortToBytes(int value) {
        return new byte[]{getUShortB0(value), getUShortB1(value)};
    }

    public static byte[] shortToBytes(int[] values) {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            bytes[i * 2] = getUShortB0(values[i]);
            bytes[i * 2 + 1] = getUShortB1(values[i]);
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Reads at most the first four bytes; a shorter array gives a smaller value, e.g. {0x01,
        // 0x02} gives 0x0102, and an empty array gives 0.
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    public static long bytesToULong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFFL);
        }
        return value;
    }

    public static int combineShortToInt(int high, int low) {
        // high is not masked, so its bits above 16 are shifted out; low keeps 16 bits: (1, 2)
        // gives 0x00010002.
        return (high << 16) | (low & 0xFFFF);
    }

    public static int[] intToShort(int value) {
        return new int[]{(value >>> 16) & 0xFFFF, value & 0xFFFF};
    }

    /**
     * Binary digits of value, most significant first, zero-padded to bits characters.
     */
    public static String getBinary(int value, int bits) {
        StringBuilder sb = new StringBuilder(bits);
        for (int i = bits - 1; i >= 0; i--) {
            // Positions 32 and above print '0'; the guard matters because Java masks shift counts
            // to five bits, so value >>> 32 would equal value. Example: (5, 4) gives "0101".
            sb.append(i < 32 && ((value >>> i) & 1) == 1 ? '1' : '0');
        }
        return sb.toString();
    }

    public static String getBinary(byte value) {
        return getBinary(value & 0xFF, 8);
    }
}
