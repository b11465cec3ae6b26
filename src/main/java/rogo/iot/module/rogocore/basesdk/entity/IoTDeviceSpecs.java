/*
 * A mutable holder for a host device's identity and capability fields: MAC and product id strings,
 * a default label, numeric protocol, manufacturer, type, subtype and firmware codes, and an int
 * array of features. Each field has a plain getter and setter, with no checks and no defaults
 * beyond Java's zero and null.
 */
package rogo.iot.module.rogocore.basesdk.entity;

/**
 * What a host device (hub, TV box) reports about itself, used to build its own device entry.
 */
public class IoTDeviceSpecs {
    private String mac;
    private String productId;
    private String defaultLabel;
    private int protocol;
    private int manufacturer;
    private int deviceType;
    private int subDeviceType;
    private int fwCode;
    private int[] features;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public int getFwCode() {
        return fwCode;
    }

    public void setFwCode(int fwCode) {
        this.fwCode = fwCode;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up here; null until set.
     */
    public int[] getFeatures() {
        return features;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setFeatures(int[] features) {
        this.features = features;
    }
}
