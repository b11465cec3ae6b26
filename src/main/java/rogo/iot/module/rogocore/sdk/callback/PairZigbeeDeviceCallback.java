/*
 * Receives paired Zigbee devices; an unknown device arrives only as its IEEE address in hex, name
 * and manufacturer.
 */
package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.entity.IoTPairedZigbeeDevice;

public interface PairZigbeeDeviceCallback {
    void onPairedDevice(IoTPairedZigbeeDevice device);

    void onPairedUnknownDevice(String ieeeAddrHex, String name, String manufacturer);
}
