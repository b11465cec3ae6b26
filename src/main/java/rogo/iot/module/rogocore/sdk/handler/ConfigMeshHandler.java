/*
 * Every method returns void, and each step reports through a callback type of its own, so progress
 * is driven from those callbacks rather than from return values. Several steps have a paired call
 * that ends them: cancelCheckMeshGatewayAvailable, stopDiscovery, cancelSetupMeshDevice and
 * closeConnection.
 */
package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.callback.ConnectMeshDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryIoTBleCallback;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.LoadMeshNwkCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SetupDeviceMeshCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;

/**
 * Provisions BLE mesh devices into a gateway's mesh network: check the gateway, load its
 * network, discover, connect, set up, then completeAddDevice.
 */
public interface ConfigMeshHandler {
    void checkMeshGatewayAvailable(GetDeviceAvailableCallback callback);

    void cancelCheckMeshGatewayAvailable();

    void discoveryMeshDevice(DiscoveryIoTBleCallback discoveryCallback);

    void stopDiscovery();

    /**
     * Like setupMeshDevice, this takes no device argument, so the device it adds comes from the
     * state left by the earlier connect and setup calls; the caller supplies only the label, the
     * room uuid and an image index.
     */
    void completeAddDevice(String label, String groupUuid, int img, RequestCallback<IoTDevice> callback);

    void loadGatewayMeshNwkForSetup(String gatewayUuid, LoadMeshNwkCallback callback);

    void connectMeshDevice(IoTBleScanned scannedDevice, ConnectMeshDeviceCallback callback);

    void setupMeshDevice(SetupDeviceMeshCallback callback);

    void resetCurrent();

    void startSetupDevice(SetupDeviceInfo info);

    void preSetupDevice(String mac, String otaTarget, SetupDeviceCallback callback);

    void cancelSetupMeshDevice();

    void closeConnection();
}
