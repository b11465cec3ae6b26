package rogo.iot.module.rogocore.sdk.handler;

import java.util.Collection;

import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTObjState;

/**
 * Device states and sensor logs: the cached state, and requests to the devices for theirs.
 */
public interface StateHandler {
    /**
     * Returns the cached state only. No request goes to the device.
     */
    IoTObjState getObjStateByUuid(String uuid);

    void notifyDevicesChanged(Collection<String> deviceIds, int account);

    /**
     * Asks the listed devices for their state.
     */
    void pingDevices(Collection<IoTDevice> devices, int interval);

    void pingLogSensorDevice(String id, int sdLock, int sdBcMax, int powerLine, int dropOut);
}
