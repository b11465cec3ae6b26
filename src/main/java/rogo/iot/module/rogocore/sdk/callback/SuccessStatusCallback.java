/*
 * Reports plain success, or failure with an error code and message.
 */
package rogo.iot.module.rogocore.sdk.callback;

public interface SuccessStatusCallback {
    void onSuccess();

    void onFailure(int errorCode, String message);
}
