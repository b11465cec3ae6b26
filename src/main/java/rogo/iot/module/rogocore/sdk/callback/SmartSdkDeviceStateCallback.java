package rogo.iot.module.rogocore.sdk.callback;

/**
 * Device state pushes. Registered callbacks are keyed by getId().
 */
public interface SmartSdkDeviceStateCallback {
    String getId();

    void onDeviceStateUpdated(String deviceUuid);

    /**
     * attributeIds lists the attributes the event concerns, for the device given by deviceUuid.
     */
    void onEventAttrStateChange(String deviceUuid, int event, int[] attributeIds);

    void onEventAttrStateControl(String deviceUuid, int event, int[] attributeIds);

    void onDeviceLogSensorUpdated(String deviceUuid, int sensorId, int data);
}
