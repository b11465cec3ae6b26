/*
 * Only startSetupDeviceOverWileDirect takes a callback; the other calls return void and take no
 * callback.
 */
package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.entity.IoTWifiInfo;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileDirectCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

/**
 * Sets up a Wile-Direct device found by DiscoveryWileDirectDeviceHandler, over LAN or BLE.
 */
public interface ConfigWileDirectDeviceHandler {
    void checkNetworkInterfaceInfo();

    void startSetupDeviceOverWileDirect(IoTWileDirectConfigDevice device, SetupDeviceWileDirectCallback callback);

    void startSyncCloudConfigToDevice(String verifyId, String label, String groupId);

    /**
     * The two overloads differ only in whether the network is named by an IoTWifiInfo or by its
     * ssid; intf, pass and security are passed the same way in both.
     */
    void setNetworkConnectWifi(int intf, IoTWifiInfo wifiInfo, String pass, boolean security);

    void setNetworkConnectWifi(int intf, String ssid, String pass, boolean security);

    void scanWifi();

    void cancel();
}
