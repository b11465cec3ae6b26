// Stand-in for the application's platform layer: a BLE GATT client connection (Android
// BluetoothGatt) behind IoTBleConnectionHandler. It reaches the simulated Wi-Fi devices in range
// (the platform's map, by MAC): connect, MTU, service discovery and the notify descriptor are
// answered as a phone's stack would, writes go to the device and its answers come back as
// notifications on 7202. An unknown MAC fails with 20. Callbacks come from one Bluetooth thread.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvelix.BleUuids;
import rogo.iot.module.platform.ble.callback.IoTBleConnectionCallback;
import rogo.iot.module.platform.ble.gatt.IoTBleGattCharacteristic;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.entity.IoTBleDevice;

public class StandInBleConnectionHandler implements IoTBleConnectionHandler {
    private static final ExecutorService BLUETOOTH = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ble-standin");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, WileDeviceStandIn> peripherals;
    private volatile WileDeviceStandIn device;
    private volatile IoTBleConnectionCallback callback;

    StandInBleConnectionHandler(Map<String, WileDeviceStandIn> peripherals) {
        this.peripherals = peripherals;
    }

    @Override
    public void connect(IoTBleDevice target, IoTBleConnectionCallback callback) {
        this.callback = callback;
        WileDeviceStandIn d = peripherals.get(target.getMac());
        device = d;
        BLUETOOTH.execute(() -> callback.onConnectionStateChange(d != null ? 2 : 20));
    }

    @Override
    public void requestMtu(int mtu) {
        BLUETOOTH.execute(() -> callback.onMtuSize(Math.min(mtu, WileDeviceStandIn.MTU)));
    }

    @Override
    public void discoveryService() {
        WileDeviceStandIn d = device;
        if (d != null && d.linkDrops > 0) {
            d.linkDrops--;
            device = null;
            BLUETOOTH.execute(() -> callback.onConnectionStateChange(21));
            return;
        }
        BLUETOOTH.execute(() -> callback.onConnectionStateChange(d != null ? 11 : 4));
    }

    @Override
    public IoTBleGattCharacteristic getBleCharacteristics(UUID serviceUuid, UUID characteristicUuid) {
        return device != null && serviceUuid.equals(BleUuids.ACTIVE_SERVICE_UUID) ? new Characteristic(characteristicUuid) : null;
    }

    @Override
    public void enableDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable) {
        BLUETOOTH.execute(() -> callback.onDescriptorWritten(descriptorUuid, new byte[]{(byte) (enable ? 1 : 0), 0}));
    }

    @Override
    public void enableCharacteristicNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
    }

    @Override
    public void write(IoTBleGattCharacteristic characteristic, byte[] data) {
        WileDeviceStandIn d = device;
        if (d == null || !(characteristic instanceof Characteristic c) || !c.uuid.equals(BleUuids.READ_CHAR_UUID)) return;
        d.onFrame(data, false, answer -> BLUETOOTH.execute(() -> {
            if (device == d) callback.onDataReceived(BleUuids.WRITE_CHAR_UUID, 0, answer);
        }));
    }

    @Override
    public void close() {
        device = null;
    }

    /** A characteristic of the connected device's service. */
    private static final class Characteristic extends IoTBleGattCharacteristic {
        final UUID uuid;

        Characteristic(UUID uuid) {
            this.uuid = uuid;
        }
    }
}
