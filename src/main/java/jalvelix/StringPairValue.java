/*
 * Holds two strings; unlike the other StateBase types, its constructor always sets the flag to
 * true.
 */
package jalvelix;

public class StringPairValue extends StateBase {
    private String first;
    private String second;

    public StringPairValue(String first, String second) {
        this.first = first;
        this.second = second;
        setFlag(true);
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
