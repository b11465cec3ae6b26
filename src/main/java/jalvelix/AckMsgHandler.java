/*
 * Tracks pending acknowledgements: each callback is stored under a caller key, stamped with a
 * fresh numeric ack id, and given a timer named from that id. When a reply arrives, getAckCallback
 * with remove set hands back the callback and cancels its timer. If the timer fires first,
 * AckTimeoutTask finds the callback through the ack id and either re-arms itself for a retry or
 * drops the entry and reports a Timeout status. Finished timeout tasks go to a small pool for
 * reuse.
 */
package jalvelix;

import java.util.HashMap;
import java.util.LinkedList;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.rogocore.basesdk.collection.sparse.SparseArray;
import rogo.iot.module.rogocore.basesdk.schedule.IoTTimerMgmt;
import rogo.iot.module.rogocore.sdk.callback.AckStatusCallback;
import rogo.iot.module.rogocore.sdk.define.IoTAckStatus;

/**
 * {@link AckMsgHandler} keeps ack status callbacks and handles their timeouts.
 * It doesn't send messages itself, it only manages enqueue, dequeue and timeout of ack status
 */
public class AckMsgHandler {
    private final String TAG = "AckMsgHandler";

    /**
     * Timer name built from an ack id, for example ack id 7 gives "AckMsg_7"; scheduling and
     * cancelling must format it the same way or the cancel misses the timer.
     */
    private String ackMsgFormat = "AckMsg_%d";

    /**
     * Pending callbacks by caller key; ackToKey is the reverse index, needed because a timeout
     * task only knows its ack id.
     */
    private HashMap<String, AckStatusCallback> callbacks;
    private SparseArray<String> ackToKey;

    private int ackIdCounter = 0;

    public AckMsgHandler() {
        callbacks = new HashMap<>();
        ackToKey = new SparseArray<>();
    }

    /**
     * The int key is turned into its decimal string, so key 5 and key "5" share one entry.
     */
    public <T extends AckStatusCallback> T getAckCallback(int ackId, Class<T> clz, boolean remove) {
        return getAckCallback(String.valueOf(ackId), clz, remove);
    }

    /**
     * Returns null when nothing is stored; with remove set, both maps and the timer are cleared,
     * and a callback of the wrong class makes the cast throw.
     */
    public <T extends AckStatusCallback> T getAckCallback(String key, Class<T> clz, boolean remove) {
        AckStatusCallback cb = callbacks.get(key);
        if (cb == null)
            return null;

        if (remove) {
            callbacks.remove(key);
            ackToKey.remove(cb.getAckId());
            IoTTimerMgmt.removeRunnable(String.format(ackMsgFormat, cb.getAckId()));
        }
        return clz.cast(cb);
    }

    public void enqueueAckStatus(int key, AckStatusCallback ackCb) {
        enqueueAckStatus(String.valueOf(key), ackCb);
    }

    /**
     * A null key is ignored silently. Enqueuing an existing key replaces its callback and drops the
     * old ack id and its timer, so the old timer cannot time out the new callback.
     */
    public void enqueueAckStatus(String key, AckStatusCallback ackCb) {
        if (key == null)
            return;

        // Clears any earlier entry for this key first, cancelling its timer before the new one is
        // armed.
        getAckCallback(key, AckStatusCallback.class, true);
        int ackId = nextAckId();
        // The id is set on the callback before storing, since removal later reads it back with
        // getAckId.
        ackCb.setAckId(ackId);
        ackToKey.put(ackId, key);
        callbacks.put(key, ackCb);
        // The delay comes from the callback's getTime; the task may be a pooled instance rebound
        // to this ack id.
        IoTTimerMgmt.scheduleRunnable(ackCb.getTime(), String.format(ackMsgFormat, ackId),
                obtainTask(ackId));
        ILogR.D(TAG, "enqueueAckStatus:ackId", ackId, ackCb.getTime());
    }

    /**
     * Cancels the timer and drops the callback found through the ack id's key.
     */
    public void removeAckStatus(int ackId) {
        IoTTimerMgmt.removeRunnable(String.format(ackMsgFormat, ackId));
        String key = ackToKey.get(ackId);
        if (key != null) {
            callbacks.remove(key);
        }
        callbacks.remove(ackId);
    }

    /**
     * @return a unique ackId
     */
    private synchronized int nextAckId() {
        // Ids cycle through the remainder of 65000: 64999 is followed by 0, then 1.
        ackIdCounter++;
        ackIdCounter %= 65000;
        return ackIdCounter;
    }

    /**
     * Runnable bound to one ack id; setAckId lets a pooled instance serve a new id.
     */
    private class AckTimeoutTask implements Runnable {
        private int ackId;

        public AckTimeoutTask(int ackId) {
            this.ackId = ackId;
        }

        public void setAckId(int ackId) {
            this.ackId = ackId;
        }

        @Override
        public void run() {
            // A missing mapping means the ack was already answered or removed, so the timeout does
            // nothing.
            String key = ackToKey.get(ackId);
            if (key == null) {
                ILogR.D(TAG, "handleMessage:ackId", ackId, "notfound queue");
                return;
            }
            AckStatusCallback cb = callbacks.get(key);
            if (cb == null) {
                ILogR.D(TAG, "handleMessage:ackId", ackId, "notfound ackId");
                return;
            }

            // While retries remain, the same task is re-armed under the same timer name, so a
            // later cancel by that name still finds it.
            if(cb.isNeedToRetry(ackId)){
                IoTTimerMgmt.scheduleRunnable(String.format(ackMsgFormat, ackId), this);
            }else {
                ILogR.D(TAG, "handleMessage:ackId", ackId, "timeout");
                // when timeout, remove,
                callbacks.remove(key);
                ackToKey.remove(ackId);
                cb.onStatus(ackId, IoTAckStatus.Timeout, 0);
                // Only finished tasks are pooled; a retrying task is still scheduled and must not
                // be reused.
                recycleTask(this);
            }

        }

    }

    /**
     * Reusable timeout tasks; obtainTask takes from the front and recycleTask adds to the back.
     */
    private LinkedList<AckTimeoutTask> taskPool = new LinkedList<>();

    private AckTimeoutTask obtainTask(int ackId) {
        if (taskPool.size() > 0) {
            AckTimeoutTask tk = taskPool.removeFirst();
            tk.setAckId(ackId);
            return tk;
        }

        return new AckTimeoutTask(ackId);
    }

    private void recycleTask(AckTimeoutTask t) {
        // At most 10 tasks are kept; extra ones are simply left unreferenced.
        if (taskPool.size() < 10)
            taskPool.add(t);
    }
}
