/*
 * Helpers for element state. One splits a 16-bit value into four fields. The others store
 * int-array states in an IoTElmStateBlock keyed by each array's first entry and read them back by
 * that key.
 */
package jalvelix;

import rogo.iot.module.platform.utils.ByteUtil;
import rogo.iot.module.rogocore.basesdk.entity.IoTElmStateBlock;

public class ElementStateUtils {
    public static int[] parseElementState(int value) {
        // Characters 0, 1-3, 4-7 and 8-10 of the 16-character binary string become the four
        // results; characters 11-15 are not read.
        String binary = ByteUtil.getBinary(value, 16);
        String flagBit = "" + binary.charAt(0);
        String colourIndex = "" + binary.charAt(1) + binary.charAt(2) + binary.charAt(3);
        String middleBits = "" + binary.charAt(4) + binary.charAt(5) + binary.charAt(6) + binary.charAt(7);
        String lowBits = "" + binary.charAt(8) + binary.charAt(9) + binary.charAt(10);
        int[] result = new int[4];
        // Result layout: [flag 0 or 1, 3-bit field, 4-bit field, 3-bit field].
        result[0] = flagBit.equals("1") ? 1 : 0;
        result[1] = ByteUtil.getUShort(colourIndex);
        result[2] = ByteUtil.getUShort(middleBits);
        result[3] = ByteUtil.getUShort(lowBits);
        return result;
    }


    public static int[] saveStateDefault(IoTElmStateBlock element, int[] states) {
        return saveState(element, states, true);
    }

    public static int[] saveState(IoTElmStateBlock element, int[] states, boolean setAsDefault) {
        if (element != null) {
            // States are keyed by states[0], so an empty array throws, and a second array with the
            // same first value replaces the earlier one.
            element.getStatesNotNull().put(states[0], states);
            if (setAsDefault) {
                // Key 1 is set to {1, 1}, overwriting anything stored there, including the array
                // just put when states[0] is 1.
                element.getStates().put(1, new int[]{1, 1});
            }
            return states;
        } else {
            // A null element stores nothing and returns null instead of the states.
            return null;
        }
    }

    public static int[] getState(IoTElmStateBlock ele, int event) {
        // ele must be non-null; it is dereferenced without a check.
        return ele.getStatesNotNull().get(event);

    }
}
