// Stand-in for the application's platform layer: the BLE scanner (Android BluetoothLeScanner)
// behind IoTBleScanHandler. Stores the callbacks; finds no device yet.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;

public class StandInBleScanHandler implements IoTBleScanHandler {
    final List<IoTBleScanCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(IoTBleScanCallback callback) {
        if (callback != null) callbacks.add(callback);
    }

    @Override
    public void scan() {
    }

    @Override
    public void stop() {
    }
}
