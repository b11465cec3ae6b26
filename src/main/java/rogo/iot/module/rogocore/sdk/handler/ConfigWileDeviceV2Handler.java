package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceWileCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;

/**
 * Wile device setup over BLE: setupWileDevice, scanWifi, setWifiPwd, then completeAddDevice.
 */
public interface ConfigWileDeviceV2Handler extends ConfigWileDeviceHandler {
    void setupWileDevice(IoTBleScanned scanned, SetupDeviceWileCallback callback);

    void completeAddDevice(String name, String groupId, int type, RequestCallback<IoTDevice> callback);

    void scanWifi();

    void closeConnection();
}
