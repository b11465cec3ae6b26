package rogo.iot.module.platform.ble.gatt;

/**
 * Opaque handle of a GATT characteristic; the platform subclasses it.
 */
public class IoTBleGattCharacteristic {
}
