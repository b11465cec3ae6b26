/*
 * Receiver for the results of a platform BLE scan. The platform either parses each advertisement
 * into its parts or passes the raw bytes, and reports scan errors with a code and message.
 */
package rogo.iot.module.platform.ble.callback;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IoTBleScanCallback {
    void onBleDeviceFound(String mac, String name, int rssi, List<UUID> serviceUuids,
                          Map<String, byte[]> serviceData, Map<Integer, byte[]> manufacturerData);

    /**
     * Raw-record form of the device callback. ScanRecordFilter.parseFromBytes can extract the
     * service data from these bytes.
     */
    void onBleDeviceFound(String mac, String name, int rssi, byte[] scanRecord);

    void onError(int code, String message);
}
