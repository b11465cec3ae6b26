/*
 * Holds one mutable int next to the flag inherited from StateBase.
 */
package jalvelix;

public class IntStateValue extends StateBase {
    private int value;

    public IntStateValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
