package rogo.iot.module.rogocore.sdk.callback;

/**
 * Callback of ConfigMeshHandler.preSetupDevice, which reports nothing yet.
 */
public interface SetupDeviceCallback {
}
