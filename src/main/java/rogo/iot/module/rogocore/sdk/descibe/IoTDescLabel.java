package rogo.iot.module.rogocore.sdk.descibe;

/**
 * Display text of a label id.
 */
public class IoTDescLabel {
    private String labelId;
    private String text;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
