/*
 * Platform BLE scanner. Callbacks are registered with addCallback, and found devices are reported
 * to them between scan and stop.
 */
package rogo.iot.module.platform.ble.handler;

import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;

/**
 * Platform BLE scanner.
 */
public interface IoTBleScanHandler {
    void addCallback(IoTBleScanCallback callback);

    void scan();

    void stop();
}
