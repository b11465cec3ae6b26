package rogo.iot.module.rogocore.sdk.handler;

/**
 * Implemented by the application: subscribes the signed-in user to push notifications.
 */
public interface NotificationHandler {
    /**
     * Called with the id of the user who signed in.
     */
    void subcribeTopic(String userId);
}
