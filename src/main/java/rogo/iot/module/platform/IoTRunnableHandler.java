package rogo.iot.module.platform;

/**
 * Posts work to a platform thread (a looper-like queue).
 */
public interface IoTRunnableHandler {
    void post(Runnable runnable);

    /**
     * delayMs is in milliseconds.
     */
    void postDelayed(Runnable runnable, long delayMs);

    /**
     * Pass the same Runnable instance that was posted, so the queue can find it.
     */
    void removeCallbacks(Runnable runnable);
}
