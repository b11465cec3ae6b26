/*
 * Byte constants naming the command codes of the device protocol; CMD_INVALID is -1 as a signed
 * byte, 0xFF unsigned.
 */
package jalvelix;

public class ProtocolCodes {
    public static final byte CMD_CONTROL = 0x01;
    public static final byte CMD_QUERY   = 0x03;
    public static final byte CMD_SET_ADDR = 0x08;
    public static final byte CMD_SET_DATA = 0x09;
    public static final byte CMD_REPORT  = 0x16;
    public static final byte CMD_INVALID = -0x01;

    public byte[] buildFrame(int controlCmd, byte[] data) {
        return null;
    }
}
