package rogo.iot.module.rogocore.sdk.callback;

/**
 * Told once per gateway that answers an availability check.
 */
public interface GetDeviceAvailableCallback {
    /**
     * May run several times, once for each gateway that answers.
     */
    void onDeviceAvailable(String deviceUuid);
}
