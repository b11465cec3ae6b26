/*
 * Reports direct setup of a Wile device: progress as percent and message, scanned Wi-Fi networks
 * and SSID info, scan end, Wi-Fi set, the OS network interfaces listed, and finally the added
 * device or a failure.
 */
package rogo.iot.module.rogocore.sdk.callback;

import java.util.Collection;

import rogo.iot.module.platform.entity.IoTOsNwkInterface;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

public interface SetupDeviceWileDirectCallback {
    void onProgress(int percent, String message);

    void onWifiScanned(String ssid, int rssi, int status);

    void onWifiSsidInfo(int status, String ssid);

    void onWifiStopScanned();

    void onWifiSetted();

    void onListOsNetworkInterfaces(Collection<IoTOsNwkInterface> interfaces);

    void onSuccess(IoTDevice device);

    void onFailure(int errorCode, String message);
}
