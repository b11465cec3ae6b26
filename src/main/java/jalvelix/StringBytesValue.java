/*
 * Holds a string and two bytes with the inherited flag. The one-argument constructor leaves both
 * bytes at 0, so a caller can't tell "not given" apart from a real zero byte. The flag stays false
 * unless setFlag is called.
 */
package jalvelix;

public class StringBytesValue extends StateBase {
    private String stringValue;
    private byte byteValue1, byteValue2;

    public StringBytesValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public StringBytesValue(String stringValue, byte byteValue1, byte byteValue2) {
        this.stringValue = stringValue;
        this.byteValue1 = byteValue1;
        this.byteValue2 = byteValue2;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public byte getByteValue1() {
        return byteValue1;
    }

    public void setByteValue1(byte byteValue1) {
        this.byteValue1 = byteValue1;
    }

    public byte getByteValue2() {
        return byteValue2;
    }

    public void setByteValue2(byte byteValue2) {
        this.byteValue2 = byteValue2;
    }
}
