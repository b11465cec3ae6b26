package rogo.iot.module.rogocore.sdk.callback;

/**
 * Told when the SDK's service is connected, and whether a user is signed in.
 */
public interface SmartSdkConnectCallback {
    /**
     * authenticated is false when no user is signed in.
     */
    void onConnected(boolean authenticated);
}
