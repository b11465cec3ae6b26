package rogo.iot.module.rogocore.basesdk.schedule;

import java.util.HashMap;

import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTRunnableHandler;

/**
 * Named timers on the platform's runnable handler. Scheduling under a name that is still pending
 * replaces the pending run; the delay of each name is kept so the name can be re-armed without
 * giving it again.
 */
public class IoTTimerMgmt {
    /**
     * Taken from the platform on first use or by init. Runs already pending stay on the handler
     * they were posted to.
     */
    private static IoTRunnableHandler handler;

    private static final HashMap<String, Entry> pending = new HashMap<>();
    private static final HashMap<String, Long> delays = new HashMap<>();

    /**
     * One posted run. It keeps the handler it was posted on, so it can still be removed after
     * init has taken a new handler.
     */
    private static class Entry implements Runnable {
        final String name;
        final Runnable task;
        final IoTRunnableHandler postedOn;

        Entry(String name, Runnable task, IoTRunnableHandler postedOn) {
            this.name = name;
            this.task = task;
            this.postedOn = postedOn;
        }

        @Override
        public void run() {
            synchronized (IoTTimerMgmt.class) {
                // A run that was replaced or removed but still fired is dropped here, so a stale
                // task never runs.
                if (pending.get(name) != this) return;
                pending.remove(name);
            }
            // Runs outside the lock, so other threads can schedule meanwhile, and a re-arm from
            // inside the task finds the name free.
            task.run();
            synchronized (IoTTimerMgmt.class) {
                // The task did not re-arm its name: its delay is no longer needed.
                if (!pending.containsKey(name)) delays.remove(name);
            }
        }
    }

    public static synchronized void init() {
        handler = IoTPlatform.facRunnableHandler();
    }

    public static synchronized void scheduleRunnable(long delayMs, String name, Runnable runnable) {
        if (handler == null) init();
        // Drops any pending run of this name first, so one name has at most one pending run.
        cancel(name);
        delays.put(name, delayMs);
        Entry entry = new Entry(name, runnable, handler);
        pending.put(name, entry);
        handler.postDelayed(entry, delayMs);
    }

    /**
     * Re-arms the name with the delay it was last scheduled with (none: runs at once).
     */
    public static synchronized void scheduleRunnable(String name, Runnable runnable) {
        Long delayMs = delays.get(name);
        // For example, a name last scheduled with 5000 runs again after 5000 ms; a name never
        // scheduled, or one already removed, runs after 0 ms.
        scheduleRunnable(delayMs != null ? delayMs : 0L, name, runnable);
    }

    public static synchronized void removeRunnable(String name) {
        cancel(name);
        delays.remove(name);
    }

    private static void cancel(String name) {
        Entry old = pending.remove(name);
        if (old != null) old.postedOn.removeCallbacks(old);
    }
}
