package rogo.iot.module.rogocore.sdk.service3rd.callback;

/**
 * Passed to IoTService3rdHandler.connect; no handler reports through it yet.
 */
public interface IoTService3rdCallback {
}
