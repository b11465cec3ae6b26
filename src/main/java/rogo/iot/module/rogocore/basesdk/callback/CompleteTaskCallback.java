package rogo.iot.module.rogocore.basesdk.callback;

/**
 * Tells whether a background task completed successfully.
 */
public interface CompleteTaskCallback {
    /**
     * status is false when the task failed. No further detail is given.
     */
    void onCompleteStatus(boolean status);
}
