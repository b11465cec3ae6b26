/*
 * Wraps one IoTZigbeeDevice in a StateBase subclass; because the field is package-private,
 * same-package code can skip the accessors.
 */
package jalvelix;

import rogo.iot.module.rogocore.basesdk.radionwk.zigbee.IoTZigbeeDevice;

public class ZigbeeDeviceHolder extends StateBase {
    IoTZigbeeDevice device;

    public ZigbeeDeviceHolder(IoTZigbeeDevice device) {
        this.device = device;
    }

    public IoTZigbeeDevice getDevice() {
        return device;
    }

    public void setDevice(IoTZigbeeDevice device) {
        this.device = device;
    }
}
