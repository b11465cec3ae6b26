/*
 * Outcome of an auth request: success, or an error code with message.
 */
package rogo.iot.module.rogocloudapi.auth.callback;

public interface AuthRequestCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
