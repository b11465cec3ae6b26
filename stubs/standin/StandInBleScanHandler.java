// Stand-in for the application's platform layer: the BLE scanner (Android BluetoothLeScanner)
// behind IoTBleScanHandler. Stores the callbacks; a scan reports the adverts the platform gave it
// (the simulated mesh nodes').
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;

public class StandInBleScanHandler implements IoTBleScanHandler {
    final List<IoTBleScanCallback> callbacks = new CopyOnWriteArrayList<>();
    /** Adverts a scan reports, each with its raw scan record. */
    final List<Advert> adverts = new CopyOnWriteArrayList<>();

    record Advert(String mac, String name, int rssi, byte[] scanRecord) {
    }

    @Override
    public void addCallback(IoTBleScanCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void scan() {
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
