package rogo.iot.module.rogocore.sdk.entity;

/**
 * A device found by a BLE scan: its mac, advertised data, signal strength and product model.
 */
public class IoTBleScanned {
    private String mac;
    private byte[] datas;
    private int rssi;
    private IoTProductModel ioTProductModel;

    /**
     * mac, datas and the product model are fixed here; only rssi can change afterwards.
     */
    public IoTBleScanned(String mac, byte[] datas, int rssi, IoTProductModel ioTProductModel) {
        this.mac = mac;
        this.datas = datas;
        this.rssi = rssi;
        this.ioTProductModel = ioTProductModel;
    }

    public String getMac() {
        return mac;
    }

    public byte[] getDatas() {
        return datas;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public IoTProductModel getIoTProductModel() {
        return ioTProductModel;
    }
}
