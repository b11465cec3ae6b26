/*
 * Wraps one IoTPairedRfDevice in a StateBase subclass, keeping the reference as given; the setter
 * can replace it.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.entity.IoTPairedRfDevice;

public class PairedRfDeviceHolder extends StateBase {

    private IoTPairedRfDevice device;

    public PairedRfDeviceHolder(IoTPairedRfDevice device) {
        this.device = device;
    }

    public IoTPairedRfDevice getDevice() {
        return device;
    }

    public void setDevice(IoTPairedRfDevice device) {
        this.device = device;
    }
}
