package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.callback.DiscoveryWileDirectDeviceCallback;

/**
 * Finds devices that can be set up: actively (BLE scan and LAN) or passively (the phone as a
 * BLE server the device connects to).
 */
public interface DiscoveryWileDirectDeviceHandler {
    /**
     * Passive mode, ended by disableDiscoveryWileDirectPassive.
     */
    void enableDiscoveryWileDirectPassive(DiscoveryWileDirectDeviceCallback callback);

    void disableDiscoveryWileDirectPassive();

    IoTBleServerHandler getWileDirectPassiveConnection();

    /**
     * Active BLE and LAN discovery, ended by stopDiscovery.
     */
    void discovery(DiscoveryWileDirectDeviceCallback callback);

    void stopDiscovery();

    void checkDeviceIsWileDirect(String mac, SuccessStatus status);
}
