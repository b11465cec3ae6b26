package rogo.iot.module.rogocore.sdk.entity;

/**
 * A Wi-Fi (Wile) device found by a BLE scan.
 */
public class IoTWileScanned extends IoTBleScanned {
    /**
     * Adds nothing to IoTBleScanned and passes all four arguments to its constructor unchanged.
     */
    public IoTWileScanned(String mac, byte[] datas, int rssi, IoTProductModel ioTProductModel) {
        super(mac, datas, rssi, ioTProductModel);
    }
}
