/*
 * Implements the SDK's third-party handler by forwarding each call unchanged to a
 * RogoSmartService. Adding, removing and refreshing linkings, and disconnecting the assistant, go
 * to the service's cloud. Linking a service to a device goes to the service itself. Every result
 * returns through the caller's own callback.
 */
package jalvelix;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.callback.SuccessStatus;
import rogo.iot.module.rogocore.sdk.callback.SuccessStatusCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTLinking;
import rogo.iot.module.rogocore.sdk.handler.ThirdPartyHandler;

/**
 * The SDK's third-party service handler: linkings and the assistant go to the service's cloud,
 * linking a device to the app service.
 */
public class ThirdPartyHandlerImpl implements ThirdPartyHandler {
    private final RogoSmartService service;

    public ThirdPartyHandlerImpl(RogoSmartService service) {
        this.service = service;
    }

    /**
     * The int parameter named service shadows the field, so this.service is needed to reach the
     * RogoSmartService. The int itself is forwarded to the cloud as-is.
     */
    @Override
    public void addLinkingByAuthCode(String iconRes, int service, String code, ValueCallback<Linking> cb) {
        this.service.getCloud().addLinkingByAuthCode(iconRes, service, code, cb);
    }

    @Override
    public void removeLinking(String linkingId, SuccessStatusCallback cb) {
        service.getCloud().removeLinking(linkingId, cb);
    }

    @Override
    public void refreshLinkingToken(String linkingId, ValueCallback<IoTLinking> cb) {
        service.getCloud().refreshLinkingToken(linkingId, cb);
    }

    /**
     * This is the only method handled by the service itself. The other four go through getCloud().
     */
    @Override
    public void linkServiceToDevice(String linkingUuid, String sceneId, String uuid, RequestCallback<Boolean> callback) {
        service.linkServiceToDevice(linkingUuid, sceneId, uuid, callback);
    }

    @Override
    public void requestDisconnectGoogleAssistant(String targetId, SuccessStatus callback) {
        service.getCloud().requestDisconnectGoogleAssistant(targetId, callback);
    }
}
