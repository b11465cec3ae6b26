/*
 * Receives each direct-config Wile device found during discovery.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTWileDirectConfigDevice;

public interface DiscoveryWileDirectDeviceCallback {
    void onWileDirectConfigDeviceFound(IoTWileDirectConfigDevice device);
}
