/*
 * Calls after the network check are keyed by the hub's masterUuid. getListIotProductSupport is the
 * one method that returns a value directly; the others return void, and most of them report
 * through a callback.
 */
package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import rogo.iot.module.platform.entity.IoTAccessoryUsbDevice;
import rogo.iot.module.rogocore.sdk.callback.GetDeviceAvailableCallback;
import rogo.iot.module.rogocore.sdk.callback.PairZigbeeDeviceCallback;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.SetupDeviceInfo;

/**
 * Pairs Zigbee devices through a hub.
 */
public interface ConfigZigbeeHandler {
    void checkNetworkAvailable(GetDeviceAvailableCallback callback);

    void cancelCheckNetworkAvailable();

    /**
     * timeout and eventsEnabled are plain ints; stopPairingZigbee takes the same masterUuid to end
     * this pairing.
     */
    void startPairingZigbee(String masterUuid, int timeout, int eventsEnabled, PairZigbeeDeviceCallback callback);

    void stopPairingZigbee(String masterUuid);

    void addZigbeeDevice(String masterUuid, SetupDeviceInfo setupDevice, SuccessStatusCallback callback);

    Collection<Integer> getListIotProductSupport(String masterUuid);

    void addUsbDongleZigbeeDevice(String masterUuid, IoTAccessoryUsbDevice accessoryDevice, SuccessStatusCallback callback);
}
