package rogo.iot.module.rogocore.sdk.descibe;

/**
 * Display text of a label id.
 */
public class IoTDescLabel {
    /**
     * Id of the label whose display text is held in text.
     */
    private String labelId;
    private String text;

    public String getText() {
        return text;
    }
}
