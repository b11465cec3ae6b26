package rogo.iot.module.rogocore.sdk.entity;

/**
 * A Zigbee device of a known product that a hub has just paired.
 */
public class IoTPairedZigbeeDevice {
    private String name;
    private IoTProductModel productModel;
    private int channel;

    /**
     * Fields are set only here and have no setters. productModel is kept by reference.
     */
    public IoTPairedZigbeeDevice(String name, IoTProductModel productModel, int channel) {
        this.name = name;
        this.productModel = productModel;
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public IoTProductModel getProductModel() {
        return productModel;
    }

    public int getChannel() {
        return channel;
    }
}
