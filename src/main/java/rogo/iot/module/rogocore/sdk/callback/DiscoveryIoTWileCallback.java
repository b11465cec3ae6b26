/*
 * Receives each Wile device found during discovery.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTWileScanned;

public interface DiscoveryIoTWileCallback {
    void onWileDeviceFound(IoTWileScanned device);
}
