/*
 * Handler for one BLE GATT client connection. The caller connects with a device and a callback,
 * may request an MTU, and discovers services. It then looks up characteristics by service and
 * characteristic UUID, writes to them or enables notifications and descriptors, and closes the
 * connection when done. Results arrive through IoTBleConnectionCallback.
 */
package rogo.iot.module.platform.ble.handler;

import java.util.UUID;

import rogo.iot.module.platform.ble.callback.IoTBleConnectionCallback;
import rogo.iot.module.platform.ble.gatt.IoTBleGattCharacteristic;
import rogo.iot.module.platform.entity.IoTBleDevice;

/**
 * Platform BLE GATT client for one connection.
 */
public interface IoTBleConnectionHandler {
    void connect(IoTBleDevice device, IoTBleConnectionCallback callback);

    void requestMtu(int mtu);

    void discoveryService();

    /**
     * Returns the platform's opaque characteristic handle, which is then passed to write.
     */
    IoTBleGattCharacteristic getBleCharacteristics(UUID serviceUuid, UUID characteristicUuid);

    void enableDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable);

    void enableCharacteristicNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable);

    void write(IoTBleGattCharacteristic characteristic, byte[] data);

    void close();
}
