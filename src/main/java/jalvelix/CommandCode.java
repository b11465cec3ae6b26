/*
 * Groups fixed command byte values as public constants, each named after its own number. Negative
 * entries are how Java's signed byte spells values above 127, so CODE_MINUS_1 is the byte 0xFF.
 * The class computes nothing.
 */
package jalvelix;

public class CommandCode {
	public static final byte CODE_1 = 1;
	public static final byte CODE_3 = 3;
	public static final byte CODE_4 = 4;
	public static final byte CODE_11 = 11;
	public static final byte CODE_15 = 15;
	public static final byte CODE_MINUS_68 = -68;
	public static final byte CODE_MINUS_64 = -64;
	public static final byte CODE_MINUS_63 = -63;
	public static final byte CODE_MINUS_62 = -62;
	public static final byte CODE_MINUS_61 = -61;
	public static final byte CODE_MINUS_60 = -60;
	public static final byte CODE_MINUS_59 = -59;
	public static final byte CODE_MINUS_58 = -58;
	public static final byte CODE_MINUS_57 = -57;
	public static final byte CODE_MINUS_16 = -16;
	public static final byte CODE_MINUS_3 = -3;
	public static final byte CODE_MINUS_2 = -2;
	public static final byte CODE_MINUS_1 = -1;
}
