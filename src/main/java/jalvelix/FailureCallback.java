/*
 * Failure half shared by the callback types: an error code and message.
 */
package jalvelix;

public interface FailureCallback {
    void onFailure(int errorCode, String errorMsg);
}
