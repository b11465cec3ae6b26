/*
 * Platform BLE GATT server in the peripheral role. Services are declared through a builder,
 * advertising is started with their UUIDs, and values are notified to connected peers by address.
 * Events reach the registered IoTBleServerCallback.
 */
package rogo.iot.module.platform.ble.handler;

import java.util.UUID;

import rogo.iot.module.platform.ble.callback.IoTBleServerCallback;

/**
 * Platform BLE GATT server (peripheral role).
 */
public interface IoTBleServerHandler {
    /**
     * Each add method returns the builder, so characteristics and descriptors can be chained onto
     * one service.
     */
    interface ServiceBuilder {
        ServiceBuilder addCharacteristic(UUID characteristicUuid, int properties, int permissions);

        ServiceBuilder addDescriptor(UUID descriptorUuid, int permissions);
    }

    ServiceBuilder createServiceBuilder(UUID serviceUuid, boolean primary);

    void addCallback(IoTBleServerCallback callback);

    void startAdvertise(UUID[] serviceUuids);

    void stopAdvertise();

    /**
     * Sends the value to one peer, addressed by the same address string the callbacks report.
     */
    void notifyToCharacteristic(String deviceAddress, UUID characteristicUuid, byte[] value);
}
