/*
 * Carries what the app supplies before the SDK sets up a device, as a bean with only the implicit
 * no-argument constructor and unchecked accessors for every field. SetupWileAcDeviceInfo extends
 * it with air-con options.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * What the app tells the SDK about a device it is setting up.
 */
public class SetupDeviceInfo {
    private String mac;
    private String label;
    /**
     * Only an id String; nothing here checks that the group exists.
     */
    private String groupId;
    private String productId;
    /**
     * Stays 0 when the app does not set it, so 0 cannot be told apart from unset; the same holds
     * for deviceSubType.
     */
    private int nwkAddr;
    private int deviceSubType;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getNwkAddr() {
        return nwkAddr;
    }

    public void setNwkAddr(int nwkAddr) {
        this.nwkAddr = nwkAddr;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }
}
