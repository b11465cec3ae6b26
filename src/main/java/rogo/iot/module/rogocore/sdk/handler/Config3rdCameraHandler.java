/*
 * Both calls are asynchronous and report through RequestCallback; the stakeholderId string picks
 * the third-party service that handles the call.
 */
package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoT3rdCameraInfo;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;

/**
 * Adds cameras of third-party services ("ezviz", "fpt") and gets their streaming info.
 */
public interface Config3rdCameraHandler {
    void startConfig(String stakeholderId, String deviceSerialNumber, String deviceValidateCode, String verificationCode,
                     String deviceName, IoTGroup group, RequestCallback<IoTDevice> callback);

    /**
     * deviceUuid is the uuid of an IoTDevice that startConfig returned; the answer carries the
     * access details needed to stream from that camera.
     */
    void getStreamingInfo(String stakeholderId, String deviceUuid, RequestCallback<IoT3rdCameraInfo> callback);
}
