package jalvelix;

/**
 * Cdev (device connection kind) values. 11 (IR) and 255 are used as literals.
 */
public class CdevConstants {
    public static final int PRESERVED_CDEV = 1;
    public static final int WILE = 2;
    public static final int ZIGBEE = 3;
    public static final int CAMERA = 4;
    public static final int CLOUD_CAMERA = 5;
}
