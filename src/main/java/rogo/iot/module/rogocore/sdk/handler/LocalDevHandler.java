package rogo.iot.module.rogocore.sdk.handler;

import rogo.iot.module.rogocloudapi.auth.callback.AuthRequestCallback;

/**
 * The device the SDK runs on, when it runs on a hub or TV box (the host device).
 */
public interface LocalDevHandler {
    /**
     * Told when the host device has been signed in with a sharing code; may be null.
     */
    AuthRequestCallback getAuthenticateCallback();

    /**
     * Sets the callback that getAuthenticateCallback returns.
     */
    void setAuthenticateCallback(AuthRequestCallback callback);

    boolean hasLocalSession();
}
