// Stand-in for the application's platform layer: the BLE scanner (Android BluetoothLeScanner)
// behind IoTBleScanHandler. A scan reports the adverts of the simulated devices in range (the
// platform's list) to every callback.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;

public class StandInBleScanHandler implements IoTBleScanHandler {
    /** One advert: the device's address, name, signal and raw scan record. */
    public record Advert(String mac, String name, int rssi, byte[] scanRecord) {
    }

    final List<IoTBleScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<Advert> adverts;

    StandInBleScanHandler(List<Advert> adverts) {
        this.adverts = adverts;
    }

    @Override
    public void addCallback(IoTBleScanCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void scan() {
        // All adverts are reported at once on the caller's thread and stop() has nothing to end.
        // Android's scanner reports asynchronously until it is stopped.
        for (Advert a : adverts) {
            for (IoTBleScanCallback callback : callbacks) {
                callback.onBleDeviceFound(a.mac(), a.name(), a.rssi(), a.scanRecord());
            }
        }
    }

    @Override
    public void stop() {
    }
}
