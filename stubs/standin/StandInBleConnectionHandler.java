// Stand-in for the application's platform layer: a BLE GATT client connection (Android
// BluetoothGatt) behind IoTBleConnectionHandler. No device is reachable yet: connect reports
// nothing and no characteristic exists.
package standin;

import java.util.UUID;

import rogo.iot.module.platform.ble.callback.IoTBleConnectionCallback;
import rogo.iot.module.platform.ble.gatt.IoTBleGattCharacteristic;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.entity.IoTBleDevice;

public class StandInBleConnectionHandler implements IoTBleConnectionHandler {
    @Override
    public void connect(IoTBleDevice device, IoTBleConnectionCallback callback) {
    }

    @Override
    public void requestMtu(int mtu) {
    }

    @Override
    public void discoveryService() {
    }

    @Override
    public IoTBleGattCharacteristic getBleCharacteristics(UUID serviceUuid, UUID characteristicUuid) {
        return null;
    }

    @Override
    public void enableDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable) {
    }

    @Override
    public void enableCharacteristicNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
    }

    @Override
    public void write(IoTBleGattCharacteristic characteristic, byte[] data) {
    }

    @Override
    public void close() {
    }
}
