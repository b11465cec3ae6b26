/*
 * Generic asynchronous result callback. A request ends with either a typed result or an error code
 * and message.
 */
package rogo.iot.module.platform.callback;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
