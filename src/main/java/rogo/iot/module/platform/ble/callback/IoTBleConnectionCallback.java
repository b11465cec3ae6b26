/*
 * Callback through which the platform reports the events of one BLE GATT connection. These are
 * received and sent characteristic data, notifications, descriptor writes, connection-state
 * changes and the negotiated MTU.
 */
package rogo.iot.module.platform.ble.callback;

import java.util.UUID;

/**
 * Connection states: 2 connected, 4 disconnected, 11 services discovered, 20/21 failure.
 */
public interface IoTBleConnectionCallback {
    void onDataReceived(UUID characteristicUuid, int status, byte[] data);

    void onCharacteristicChanged(UUID characteristicUuid, int status);

    void onDescriptorWritten(UUID descriptorUuid, byte[] value);

    void onDataSent(UUID characteristicUuid, int status, byte[] data);

    void onConnectionStateChange(int newState);

    /**
     * Reports the MTU that was actually agreed, which may differ from the value passed to
     * requestMtu.
     */
    void onMtuSize(int mtu);
}
