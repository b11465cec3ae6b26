package rogo.iot.module.rogocore.sdk.descibe;

/**
 * Description of an attribute id, looked up by its "attribute" column.
 */
public class IoTDescAttribute {
    /**
     * Attribute id; descriptions are looked up by this value.
     */
    private int attribute;
}
