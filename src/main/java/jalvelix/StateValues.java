package jalvelix;

/**
 * Named integer constants 0, 1 and 2, with no further meaning attached.
 */
public class StateValues {

    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;

}
