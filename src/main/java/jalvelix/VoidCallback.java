/*
 * Callback for operations that report success without a value, or an error.
 */
package jalvelix;

public interface VoidCallback extends FailureCallback {
    void onSuccess();
}
