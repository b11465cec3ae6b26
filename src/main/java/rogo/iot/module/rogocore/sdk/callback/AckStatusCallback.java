package rogo.iot.module.rogocore.sdk.callback;

import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;

/**
 * Waits for the acknowledgement of one message. The ack store gives it an ack id and times it
 * out after getTime() ms; while retries are left a timeout becomes a Retry instead.
 */
public abstract class AckStatusCallback {
    /**
     * 0 until the ack store calls setAckId.
     */
    private int ackId;
    private final long time;
    private int retries;
    private final boolean clear;
    private byte[] payload;

    public AckStatusCallback(long timeout) {
        this(timeout, 0);
    }

    public AckStatusCallback(long timeout, int retries) {
        this(timeout, retries, false);
    }

    /**
     * @param clear remove the callback from the ack store at the first reply; otherwise it stays
     *              until its timeout and can take several replies.
     */
    public AckStatusCallback(long timeout, int retries, boolean clear) {
        this.time = timeout;
        this.retries = retries;
        this.clear = clear;
    }

    public int getAckId() {
        return ackId;
    }

    public void setAckId(int ackId) {
        this.ackId = ackId;
    }

    public long getTime() {
        return time;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isClear() {
        return clear;
    }

    /**
     * Called at the timeout. Uses up one retry if any is left, reporting Retry with the number
     * of retries still left after this one.
     *
     * @return true to wait again, false when no retry is left
     */
    public boolean isNeedToRetry(int ackId) {
        // With 2 retries, the first timeout reports Retry with 1 and the second reports Retry with
        // 0. The third returns false.
        if (retries > 0) {
            retries--;
            // Reported before returning true, so listeners see Retry before the wait restarts.
            onStatus(ackId, IoTAckStatus.Retry, retries);
            return true;
        }
        return false;
    }

    public abstract void onStatus(int ackId, IoTAckStatus status, int value);
}
