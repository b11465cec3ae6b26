/*
 * Callback that delivers one typed result or, through FailureCallback, an error.
 */
package jalvelix;

public interface ValueCallback<T> extends FailureCallback {
    void onValue(T value);
}
