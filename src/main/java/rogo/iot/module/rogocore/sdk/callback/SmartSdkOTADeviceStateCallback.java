package rogo.iot.module.rogocore.sdk.callback;

/**
 * Firmware update progress of devices. Registered callbacks are keyed by getId().
 */
public interface SmartSdkOTADeviceStateCallback {
    String getId();

    void onSuccess(String deviceUuid);

    /**
     * percent is the update progress of the device given by deviceUuid.
     */
    void onOTAProgress(String deviceUuid, int percent);

    void onFailure(String deviceUuid, int errorCode, String message);
}
