/*
 * Holds one mutable string; the inherited flag stays false unless set.
 */
package jalvelix;

public class StringValue extends StateBase {
    private String stringValue;

    public StringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
