/*
 * Every call is asynchronous. Results that carry a Linking or IoTLinking come through
 * ValueCallback; the others come through SuccessStatusCallback, SuccessStatus or
 * RequestCallback<Boolean>.
 */
package rogo.iot.module.rogocore.sdk.handler;

import jalvelix.Linking;
import jalvelix.ValueCallback;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;

/**
 * Linked third-party services: linkings, linking a service to a device, the voice assistant.
 */
public interface ThirdPartyHandler {
    void addLinkingByAuthCode(String iconRes, int service, String code, ValueCallback<Linking> cb);

    void removeLinking(String linkingId, SuccessStatusCallback cb);

    void refreshLinkingToken(String linkingId, ValueCallback<IoTLinking> cb);

    /**
     * Ties a linking, a scene id and a device uuid together and answers with a Boolean.
     */
    void linkServiceToDevice(String linkingUuid, String sceneId, String uuid, RequestCallback<Boolean> callback);

    void requestDisconnectGoogleAssistant(String targetId, SuccessStatus callback);
}
