// Stand-in for the application's platform layer: the Android Handler/Looper behind
// IoTRunnableHandler. Every instance posts to one shared daemon single-thread scheduler.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTRunnableHandler;

public class StandInRunnableHandler implements IoTRunnableHandler {
    private static final String TAG = "StandInRunnableHandler";
    private static final ScheduledExecutorService LOOPER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "standin-looper");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<Runnable, List<ScheduledFuture<?>>> pending = new HashMap<>();

    @Override
    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMs) {
        if (runnable == null) return;
        synchronized (pending) {
            List<ScheduledFuture<?>> futures = pending.computeIfAbsent(runnable, r -> new ArrayList<>());
            ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
            Runnable task = () -> {
                synchronized (pending) {
                    List<ScheduledFuture<?>> list = pending.get(runnable);
                    if (list != null) {
                        list.remove(self[0]);
                        if (list.isEmpty()) pending.remove(runnable);
                    }
                }
                // An exception from the posted runnable is logged and swallowed here, unlike an
                // Android Handler, where it propagates out of the looper thread.
                try {
                    runnable.run();
                } catch (Throwable t) {
                    ILogR.E(TAG, "posted task failed", t);
                }
            };
            // The task takes the pending lock before it removes itself, so self[0] is set by then.
            self[0] = LOOPER.schedule(task, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
            futures.add(self[0]);
        }
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        synchronized (pending) {
            List<ScheduledFuture<?>> futures = pending.remove(runnable);
            if (futures != null) {
                for (ScheduledFuture<?> future : futures) {
                    future.cancel(false);
                }
            }
        }
    }
}
