package rogo.iot.module.rogocore.basesdk.radionwk.zigbee;

/**
 * A Zigbee device paired to a hub, kept in the hub's config payload (zbPaireds, keyed by address).
 */
public class ZbPaired {
    /**
     * Has no setter: this class never assigns it, so it holds only what the payload filled in.
     */
    private String ieeeAddr;
    private String productId;
    private int devType;

    public String getIeeeAddr() {
        return ieeeAddr;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }
}
