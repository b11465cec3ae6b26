/*
 * An AckStatusCallback, so it can be enqueued and timed out like any other, that also takes a
 * reply typed as a StateBase subclass; handleReply passes it straight to onAck.
 */
package jalvelix;

import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;

/**
 * Ack status callback, but has a typed state passed to onAck function
 */
public abstract class TypedAckCallback<T extends StateBase> extends AckStatusCallback {
    public TypedAckCallback(long timeout) {
        super(timeout);
    }

    public TypedAckCallback(long timeout, int numOfRetries) {
        super(timeout, numOfRetries);
    }

    public TypedAckCallback(long timeout, int numOfRetries, boolean clear) {
        super(timeout, numOfRetries, clear);
    }

    public abstract void onAck(T result);

    public void handleReply(T result) {
        onAck(result);
    }
}
