/*
 * Checks ByteUtil's big-endian packing and its lower-case hex conversion.
 */
package rogo.iot.module.platform.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The byte rules the message frames and ids rest on: big-endian, lower-case hex, null for bad hex. */
class ByteUtilTest {
    @Test
    void bigEndianRoundTrips() {
        // 'r' is 0x72 and 'g' is 0x67, so the first byte is the high one: 0x7267.
        assertEquals(0x7267, ByteUtil.getUShort((byte) 'r', (byte) 'g'));
        assertEquals((byte) 0x72, ByteUtil.getUShortB0(0x7267));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtil.intToBytes(0x01020304));
        assertEquals(0x01020304, ByteUtil.bytesToInt(new byte[]{1, 2, 3, 4}));
        // -2 survives an 8-byte round trip, because bytesToULong returns the long's bits
        // unchanged.
        assertEquals(-2L, ByteUtil.bytesToULong(ByteUtil.longToBytes(-2L)));
        assertEquals(1, ByteUtil.getUShort(ByteUtil.hexToBytes(ByteUtil.getShortHex(1))));
    }

    @Test
    void hexIsLowerCaseAndBadHexIsNull() {
        assertEquals("0aff", ByteUtil.bytesToHex(new byte[]{10, (byte) 0xFF}));
        assertArrayEquals(new byte[]{10, (byte) 0xFF}, ByteUtil.hexToBytes("0AfF"));
        // Odd-length hex yields null, as does any non-hex character.
        assertNull(ByteUtil.hexToBytes("abc"));
        assertNull(ByteUtil.hexToBytes("zz"));
    }
}
