/*
 * Links the SDK's host-device handler to the service. The constructor registers this object with
 * the service, and the authentication callback is a settable field the service reads back.
 */
package jalvelix;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;
import rogo.iot.module.rogocore.sdk.handler.LocalDevHandler;

/**
 * The SDK's host-device handler over the app service; the service reports the host sign-in to
 * getAuthenticateCallback.
 */
public class LocalDevHandlerImpl implements LocalDevHandler {
    private final RogoSmartService service;
    /**
     * Null until setAuthenticateCallback is called.
     */
    private AuthRequestCallback authenticateCallback;

    public LocalDevHandlerImpl(RogoSmartService service) {
        this.service = service;
        // This runs inside the constructor, so the service gets the object before construction has
        // finished.
        service.setLocalDevHandler(this);
    }

    @Override
    public AuthRequestCallback getAuthenticateCallback() {
        return authenticateCallback;
    }

    @Override
    public void setAuthenticateCallback(AuthRequestCallback callback) {
        authenticateCallback = callback;
    }

    @Override
    public boolean hasLocalSession() {
        return service.hasLocalSession();
    }
}
