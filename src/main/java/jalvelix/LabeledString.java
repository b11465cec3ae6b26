/*
 * Wraps one string value and hands the success flag to the StateBase constructor.
 */
package jalvelix;

public class LabeledString extends StateBase {

    private String value;

    public LabeledString(String value, boolean success) {
        super(success);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
