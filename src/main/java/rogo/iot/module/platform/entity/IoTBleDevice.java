package rogo.iot.module.platform.entity;

/**
 * A BLE peer the SDK asks the platform to connect to.
 */
public class IoTBleDevice {
    public enum IoTBleType {
        Ble, UnprovisionNode, ProvisionnedNode
    }

    private String mac;
    private int rssi;

    /**
     * There are no setters, so mac and rssi stay as constructed.
     */
    public IoTBleDevice(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }
}
