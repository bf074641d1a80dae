/*
 * Runs a Runnable repeatedly at a fixed interval on a DestroyableHandler until cancelled. Each
 * schedule posts both the runnable and a reschedule callback with the same delay, and reschedule
 * posts both again. The runnable therefore first runs one interval after run(), not immediately.
 */
package ch.beekeeper.sdk.ui.utils;

import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.DestroyableHandler;

public class RepeatingTask implements Destroyable {
    private final DestroyableHandler handler = new DestroyableHandler();
    private final Runnable runnable;
    private final int interval;
    private final Runnable reschedule = new Runnable() {
        @Override
        public void run() {
            schedule();
        }
    };
    private boolean running;

    public RepeatingTask(@NonNull Runnable runnable, int interval) {
        this.runnable = runnable;
        this.interval = interval;
    }

    public void run() {
        // Further run() calls while already running are ignored; calling cancel() first clears any
        // callbacks still queued, so a restart never leaves two chains.
        if (!running) {
            cancel();
            running = true;
            schedule();
        }
    }

    public void cancel() {
        // Both callbacks must be removed; leaving reschedule queued would restart the chain after
        // cancel.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(reschedule);
        running = false;
    }

    public void toggle(boolean run) {
        if (run) {
            run();
        } else {
            cancel();
        }
    }

    private void schedule() {
        handler.postDelayed(runnable, interval);
        handler.postDelayed(reschedule, interval);
    }

    @Override
    public void destroy() {
        handler.destroy();
    }
}
