package rogo.iot.module.rogocore.basesdk.callback;

/**
 * Reports the progress of a multi-step request in percent; 100 means done.
 */
public interface ProgressRequestCallback {
    void onProgress(int percent, String message);

    /**
     * A failure carries a code and a message but no percent.
     */
    void onFailure(int errorCode, String message);
}
