package rogo.iot.module.platform.utils;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Firmware version packed as four unsigned bytes, e.g. 0x01020304 gives "1.2.3.4".
     */
    public static String getStringFirmVer(int version) {
        // The unsigned shift and the mask keep every field in 0..255, even when the top byte is
        // 0x80 or more.
        return ((version >>> 24) & 0xFF) + "." + ((version >>> 16) & 0xFF) + "."
                + ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
    }

    /**
     * 32 hex characters to the dashed 8-4-4-4-12 form; anything else is returned unchanged.
     */
    public static String getUuidFromStringWithoutDash(String value) {
        // Only the length is checked, not the characters. Null comes back as null.
        if (value == null || value.length() != 32) {
            return value;
        }
        return value.substring(0, 8) + "-" + value.substring(8, 12) + "-" + value.substring(12, 16) + "-"
                + value.substring(16, 20) + "-" + value.substring(20);
    }
}
