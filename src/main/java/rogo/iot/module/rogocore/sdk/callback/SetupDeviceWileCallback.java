/*
 * Reports Wi-Fi setup of a Wile device: progress per mac, each network scanned, the current SSID,
 * scan end, Wi-Fi set, or failure.
 */
package rogo.iot.module.rogocore.sdk.callback;

public interface SetupDeviceWileCallback {
    void onProgress(String mac, int percent, String message);

    void onWifiScanned(String ssid, int rssi, int status);

    void onWifiSsidInfo(int status, String ssid);

    void onWifiStopScanned();

    void onWifiSetted();

    void onSetupFailure(int errorCode, String message);
}
