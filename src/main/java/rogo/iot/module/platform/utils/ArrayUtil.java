/*
 * Two int-array helpers: unboxing a collection of Integers into a new array, and a linear search
 * that treats a null array as empty.
 */
package rogo.iot.module.platform.utils;

import java.util.Collection;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static int[] toArray(Collection<Integer> values) {
        int[] array = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            // Elements must be non-null; unboxing a null throws NullPointerException.
            array[i++] = value;
        }
        return array;
    }

    public static boolean hasIntValue(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
