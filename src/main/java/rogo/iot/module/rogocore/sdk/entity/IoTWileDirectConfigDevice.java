/*
 * Describes a device found while scanning for setup and how to reach it. Three constructors cover
 * the cases: mac only; mac with product model and config type; and mac, model, rssi, raw scan
 * bytes and type. No constructor fills ip or port, which stay null and 0 until their setters run.
 */
package rogo.iot.module.rogocore.sdk.entity;

/**
 * A device waiting for configuration, found over BLE or the local network, and how to reach it.
 */
public class IoTWileDirectConfigDevice {
    /**
     * Tags the path the device was found by; a device built with the mac-only constructor keeps a
     * null tag until setTypeConfig runs.
     */
    public enum TypeConfig {
        WILEDIRECTLAN,
        WILEDIRECTBLE_PASSIVE,
        WILEDIRECTBLE_ACTIVE,
        WILE,
        MESH
    }

    private String mac;
    private String ip;
    /**
     * Stays 0 until setPort runs, so 0 stands for "not set".
     */
    private int port;
    /**
     * Set only by the five-argument constructor or setRssi; otherwise 0.
     */
    private int rssi;
    /**
     * Raw scan bytes kept as the caller's array, not copied; set only by the five-argument
     * constructor.
     */
    private byte[] scanRecord;
    private IoTProductModel productModel;
    private TypeConfig typeConfig;

    public IoTWileDirectConfigDevice(String mac) {
        this.mac = mac;
    }

    public IoTWileDirectConfigDevice(String mac, IoTProductModel productModel, TypeConfig typeConfig) {
        this.mac = mac;
        this.productModel = productModel;
        this.typeConfig = typeConfig;
    }

    public IoTWileDirectConfigDevice(String mac, IoTProductModel productModel, int rssi, byte[] scanRecord,
                                     TypeConfig typeConfig) {
        this.mac = mac;
        this.productModel = productModel;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.typeConfig = typeConfig;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public IoTProductModel getProductModel() {
        return productModel;
    }

    public void setProductModel(IoTProductModel productModel) {
        this.productModel = productModel;
    }

    public TypeConfig getTypeConfig() {
        return typeConfig;
    }

    public void setTypeConfig(TypeConfig typeConfig) {
        this.typeConfig = typeConfig;
    }
}
