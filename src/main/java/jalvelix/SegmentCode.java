/*
 * Seven byte constants, 9 through 15, each named after its own value; the class holds nothing
 * else.
 */
package jalvelix;

public class SegmentCode
{
	public static final byte SEGMENT_9 = 9;

	public static final byte SEGMENT_10 = 10;

	public static final byte SEGMENT_11 = 11;

	public static final byte SEGMENT_12 = 12;

	public static final byte SEGMENT_13 = 13;

	public static final byte SEGMENT_14 = 14;
	public static final byte SEGMENT_15 = 15;
}
