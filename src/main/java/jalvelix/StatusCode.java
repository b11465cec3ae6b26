/*
 * Holds status byte values as constants, each named after its number, ranging from 0 to 34 with
 * gaps. STATUS_14 and STATUS_14B share the value 14, so a comparison cannot tell which one was
 * meant.
 */
package jalvelix;

public class StatusCode {
	public static final byte STATUS_0 = 0;

	public static final byte STATUS_1 = 1;

	public static final byte STATUS_13 = 13;

	public static final byte STATUS_14 = 14;

	public static final byte STATUS_14B = 14;

	public static final byte STATUS_15 = 15;

	public static final byte STATUS_16 = 16;

	public static final byte STATUS_17 = 17;
	public static final byte STATUS_18 = 18;
	public static final byte STATUS_19 = 19;
	public static final byte STATUS_20 = 20;
	public static final byte STATUS_21 = 21;
	public static final byte STATUS_22 = 22;
	public static final byte STATUS_23 = 23;
	public static final byte STATUS_32 = 32;
	public static final byte STATUS_33 = 33;
	public static final byte STATUS_34 = 34;
}
