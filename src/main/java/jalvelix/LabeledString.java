package jalvelix;

public class LabeledString extends StateBase {

    private String value;

    public LabeledString(String value, boolean isInteractionImpl) {
        super(isInteractionImpl);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
