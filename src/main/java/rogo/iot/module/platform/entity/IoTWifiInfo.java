package rogo.iot.module.platform.entity;

/**
 * A Wi-Fi access point seen by the platform; rssi in dBm (negative).
 */
public class IoTWifiInfo {
    private String ssid;
    private int authType;
    /**
     * Values closer to zero mean a stronger signal.
     */
    private int rssi;

    public IoTWifiInfo(String ssid, int authType, int rssi) {
        this.ssid = ssid;
        this.authType = authType;
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public int getAuthType() {
        return authType;
    }

    public int getRssi() {
        return rssi;
    }
}
