/*
 * Named numeric codes for Wile messages: commands, subcommands and masks, held as int or byte
 * constants. Several names share a value, such as SUB_BASE and SUB_PRIVATE, or SUB_WIFI and
 * SUB_SCAN.
 */
package jalvelix;

public class WileMsgTypes {

    public final static int MSG_ALL = 0x11111111;
    public final static int MSG_SHORT = 0x1111;
    public final static int CMD_GET_STATUS = 0xC0;

    public final static int CMD_GET_INFO = 0xC1;
    public final static int CMD_SET_INFO = 0xC3;
    public final static int CMD_SET_NET = 0xC4;
    public final static int CMD_SET_CLOUD = 0xC5;

    public final static int CMD_OTA = 0x02110000;
    public final static int CMD_OTA_DATA = 0x02110001;
    public final static int CMD_PING = 0x211;
    // common
    public final static byte SUB_PRIVATE = (byte) 0xE0;
    public final static int SUB_BASE = 0xE0;
    public final static byte SUB_SCAN = (byte) 0xE1;

    // set info
    public final static int SUB_WIFI = 0xE1;
    // set cloud
    public final static int SUB_CLOUD = 0xE2;
    public final static int SUB_MQTT = 0xE3;
    public final static int SUB_CERT = 0xE4;
    public final static int SUB_TIME = 0xE5;
    // get status
    public final static int SUB_STATE = 0xE6;

    public final static int CMD_MASK = 0x00010001;

    public final static int CMD_EXT = 0x02E50001;
    public final static int CMD_VERSION = 0x02E5;
    public static final int CMD_DEFAULT = 0xC0;

}
