/*
 * Receives each mesh device that a BLE scan finds.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTBleScanned;

public interface DiscoveryIoTBleCallback {
    void onMeshDeviceFound(IoTBleScanned device);
}
