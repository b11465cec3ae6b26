/*
 * Commands go out from here; every method except sendAndroidKeyCode takes an AckStatusCallback for
 * the reply. The trailing int... hideVals lets a caller append values after the fixed arguments.
 */
package rogo.iot.module.rogocore.sdk.handler;

import jalvelix.DeviceEntity;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

/**
 * Control of devices, rooms and locations: commands go out through the service to the devices.
 */
public interface ControlHandler {
    /**
     * The controlDevice overloads differ in what comes before state: nothing, a single val, or an
     * int[] of values.
     */
    void controlDevice(String uuid, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals);

    /**
     * ControlTest calls this as (uuid, 2, 0, false, ack, 1, 1), and the device then stores {1, 1}
     * under element 2, so in that use val names the element and hideVals carry the values.
     */
    void controlDevice(String uuid, int val, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals);

    void controlDevice(String uuid, int[] values, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals);

    void controlLocation2(IoTLocation location, int flag, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals);

    void controlGroupOrLocation(String gid, boolean isLocation, int val, int keyCode, boolean isAck, AckStatusCallback ackCallback, int... hideVals);

    void controlGroup2(IoTGroup ioTGroup, int status, int keyCode, boolean isAck, AckStatusCallback ackCallback, int... hideVals);

    void sendAndroidKeyCode(String uuid, int keyCode);

    void sendDeviceCmdWithCallback(DeviceEntity item, int cmdId, int[] values, AckStatusCallback callback);

    void sendLocationCmd(String uuid, int[] values, AckStatusCallback callback);
}
