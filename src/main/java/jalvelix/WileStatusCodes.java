/*
 * Status values and flag codes; each flag except FLAG_ERROR is an offset from FLAG_BASE 0x1000, so
 * FLAG_RETRY is 0x1000 + 0x307 = 0x1307.
 */
package jalvelix;

public class WileStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_PENDING = 2;
    public static final int FLAG_BASE = 0x1000;
    public static final int FLAG_ACK = FLAG_BASE + 1;
    public static final int FLAG_NACK = FLAG_BASE + 2;
    public static final int FLAG_TIMEOUT = FLAG_BASE + 0x300;
    public static final int FLAG_RETRY = FLAG_BASE + 0x307;
    public static final int FLAG_REPORT = FLAG_BASE + 0x303;
    public static final int FLAG_ERROR = 0x80010001;
}
