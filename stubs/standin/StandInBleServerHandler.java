// Stand-in for the application's platform layer: the phone's BLE GATT server (Android
// BluetoothGattServer and advertiser) behind IoTBleServerHandler. A simulated device connects to
// it while it advertises the device's service, enables notifications and writes; the server's
// notifications go to that device.
package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import rogo.iot.module.platform.ble.callback.IoTBleServerCallback;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;

public class StandInBleServerHandler implements IoTBleServerHandler {
    final List<IoTBleServerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Set<UUID> services = ConcurrentHashMap.newKeySet();
    private final Set<UUID> advertised = ConcurrentHashMap.newKeySet();
    /** connected device address -> where its notifications go */
    private final Map<String, Consumer<byte[]>> centrals = new ConcurrentHashMap<>();

    @Override
    public ServiceBuilder createServiceBuilder(UUID serviceUuid, boolean primary) {
        services.add(serviceUuid);
        // Characteristics and descriptors are not recorded, so a device may write or be notified
        // on any UUID. An Android GATT server exposes only those it added.
        return new ServiceBuilder() {
            @Override
            public ServiceBuilder addCharacteristic(UUID characteristicUuid, int properties, int permissions) {
                return this;
            }

            @Override
            public ServiceBuilder addDescriptor(UUID descriptorUuid, int permissions) {
                return this;
            }
        };
    }

    @Override
    public void addCallback(IoTBleServerCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void startAdvertise(UUID[] serviceUuids) {
        advertised.addAll(List.of(serviceUuids));
    }

    @Override
    public void stopAdvertise() {
        advertised.clear();
    }

    @Override
    public void notifyToCharacteristic(String deviceAddress, UUID characteristicUuid, byte[] value) {
        Consumer<byte[]> central = centrals.get(deviceAddress);
        if (central != null) central.accept(value.clone());
    }

    /**
     * A device at this address connects for the service (only while it is advertised and
     * registered) and enables notifications on a characteristic; they go to notified.
     */
    boolean connect(String address, UUID service, UUID notifyCharacteristic, Consumer<byte[]> notified) {
        if (!advertised.contains(service) || !services.contains(service)) return false;
        centrals.put(address, notified);
        for (IoTBleServerCallback callback : callbacks) callback.onConnecting(address);
        for (IoTBleServerCallback callback : callbacks) callback.onConnected(address);
        for (IoTBleServerCallback callback : callbacks) callback.onNotificationEnableStatus(address, notifyCharacteristic, true);
        return true;
    }

    /** A connected device writes a characteristic: each callback gets the write request. */
    void write(String address, UUID characteristic, byte[] value) {
        if (!centrals.containsKey(address)) return;
        for (IoTBleServerCallback callback : callbacks) callback.onWriteRequestStatus(characteristic, 0, value.clone());
    }
}
