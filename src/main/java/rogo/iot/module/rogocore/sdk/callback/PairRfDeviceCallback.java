/*
 * Receives each RF device that gets paired.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;

public interface PairRfDeviceCallback {
    void onPairedDevice(IoTPairedRfDevice device);
}
