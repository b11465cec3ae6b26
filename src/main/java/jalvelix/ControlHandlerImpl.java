/*
 * Implements the SDK's ControlHandler by forwarding every command unchanged to the
 * RogoSmartService passed in. This covers device control in three forms (state only, one value, a
 * value array), location and group control, Android key codes, and raw device or location
 * commands. Callbacks and the trailing hideVals varargs pass through as given, so acknowledgement
 * and any hidden values are handled by the service, not here.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.handler.ControlHandler;

/**
 * The SDK's control handler: commands go through the app service.
 */
public class ControlHandlerImpl implements ControlHandler {
    private final RogoSmartService service;

    public ControlHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    /**
     * State-only form. The next two overloads add a single value or a value array, and Java
     * chooses among them from the argument types at compile time.
     */
    @Override
    public void controlDevice(String uuid, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals) {
        service.controlDevice(uuid, state, multi, ackCallback, hideVals);
    }

    @Override
    public void controlDevice(String uuid, int val, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals) {
        service.controlDevice(uuid, val, state, multi, ackCallback, hideVals);
    }

    @Override
    public void controlDevice(String uuid, int[] values, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals) {
        service.controlDevice(uuid, values, state, multi, ackCallback, hideVals);
    }

    @Override
    public void controlLocation2(IoTLocation location, int flag, int state, boolean multi, AckStatusCallback ackCallback, int... hideVals) {
        service.controlLocation2(location, flag, state, multi, ackCallback, hideVals);
    }

    /**
     * The isLocation flag is passed through, so the service alone decides whether gid is treated
     * as a group or a location.
     */
    @Override
    public void controlGroupOrLocation(String gid, boolean isLocation, int val, int keyCode, boolean isAck, AckStatusCallback ackCallback, int... hideVals) {
        service.controlGroupOrLocation(gid, isLocation, val, keyCode, isAck, ackCallback, hideVals);
    }

    @Override
    public void controlGroup2(IoTGroup ioTGroup, int status, int keyCode, boolean isAck, AckStatusCallback ackCallback, int... hideVals) {
        service.controlGroup2(ioTGroup, status, keyCode, isAck, ackCallback, hideVals);
    }

    /**
     * No callback, so nothing about the key code's delivery comes back through this handler.
     */
    @Override
    public void sendAndroidKeyCode(String uuid, int keyCode) {
        service.sendAndroidKeyCode(uuid, keyCode);
    }

    /**
     * Passes the device entity itself rather than a uuid, with a command id and its values.
     */
    @Override
    public void sendDeviceCmdWithCallback(DeviceEntity item, int cmdId, int[] values, AckStatusCallback callback) {
        service.sendDeviceCmdWithCallback(item, cmdId, values, callback);
    }

    @Override
    public void sendLocationCmd(String uuid, int[] values, AckStatusCallback callback) {
        service.sendLocationCmd(uuid, values, callback);
    }
}
