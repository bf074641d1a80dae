/*
 * Runs a Task over queued items one at a time on the main looper. enqueue posts the runnable, and
 * processNextItem takes one item. The running flag then holds back further items until that item's
 * promise settles, whether resolved or rejected, or releases them at once if the task returns
 * null.
 */
package ch.beekeeper.sdk.core.utils;

import android.os.Looper;
import android.support.annotation.UiThread;

import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.DestroyableHandler;

import java.util.LinkedList;
import java.util.Queue;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class PromiseTaskProcessor<T> implements Destroyable {

    private final Queue<T> queue = new LinkedList<>();
    private final DestroyableHandler handler = new DestroyableHandler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            processNextItem();
        }
    };
    private final Task<T> task;

    private boolean running;

    public PromiseTaskProcessor(Task<T> task) {
        this.task = task;
    }

    @UiThread
    public void enqueue(T item) {
        queue.add(item);
        startProcessor();
    }

    private void startProcessor() {
        // Removing before posting keeps at most one pending runnable, so several enqueues in a row
        // trigger a single run.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    private void processNextItem() {
        // A run posted while a promise is still pending does nothing; that promise's always
        // callback posts the next run.
        if (running) {
            return;
        }

        T item = queue.poll();
        if (item != null) {
            running = true;
            Promise promise = task.process(item);
            if (promise == null) {
                running = false;
                startProcessor(); // launch runnable for next item (loop)
            } else {
                promise.always(new AlwaysCallback() {
                    @Override
                    public void onAlways(Promise.State state, Object resolved, Object rejected) {
                        running = false;
                        startProcessor(); // launch runnable for next item (loop)
                    }
                });
            }
        }
    }

    @Override
    public void destroy() {
        // Only pending runs are dropped; items already queued stay in the queue.
        handler.destroy();
    }

    public interface Task<T> {

        Promise process(T item);

    }

}
