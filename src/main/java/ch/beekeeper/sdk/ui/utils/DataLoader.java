/*
 * Drives a Loadable with retries. load starts an attempt unless one is in flight, and a failed
 * promise schedules another attempt 6 seconds later. A connectivity change to online triggers a
 * fresh load. start and stop attach and detach the network observer and the pending retry, and
 * retries are scheduled only while running.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.network.ConnectivityService;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class DataLoader implements Restartable {

    private static final int RETRY_MAX = 5;
    private static final int DELAY_FAILURE = 6000;

    protected @Inject ConnectivityService network;

    private final Handler handler;
    private final Loadable loadable;
    private int retryCount;
    private boolean loading;
    /**
     * Set only after the first load in start, so a failure reported before that schedules no
     * retry.
     */
    private boolean running;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tryLoading();
        }
    };

    private final EventSource.Observer networkObserver = new EventSource.Observer<Boolean>() {
        @Override
        public void on(Boolean online) {
            if (online){
                load();
            }
        }
    };

    public DataLoader(Context context, @NonNull Loadable loadable) {
        ApplicationGraphUtils.inject(context, this);
        this.handler = new Handler();
        this.loadable = loadable;
    }

    @Override
    public void start() {
        load();
        network.getConnectivityChangeSource().add(networkObserver);
        running = true;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(runnable);
        network.getConnectivityChangeSource().remove(networkObserver);
        running = false;
    }

    public void load() {
        if (!loading) {
            loading = true;
            // Each fresh load restarts the retry count, so the Loadable sees 0 on its first
            // attempt.
            retryCount = 0;
            tryLoading();
        }
    }

    private void tryLoading() {
        Promise promise = loadable.load(retryCount);
        if (promise != null) {
            promise.fail(new FailCallback<Object>() {
                @Override
                public void onFail(Object error) {
                    if (running) {
                        retryLater(DELAY_FAILURE, RETRY_MAX);
                    }
                }
            }).always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    // Cleared on success and failure alike, so a later load or online event can
                    // start a new round.
                    loading = false;
                }
            });
        } else {
            loading = false;
        }
    }

    private void retryLater(int delay, int retryMax) {
        // Removing first keeps at most one retry pending.
        handler.removeCallbacks(runnable);
        // Post-increment: failures at counts 0 to 4 schedule a retry and the failure at 5 does
        // not, so one round makes at most six attempts, with retry 0 through 5.
        if (retryCount++ < retryMax) {
            handler.postDelayed(runnable, delay);
        }
    }

    public interface Loadable {

        @Nullable Promise load(int retry);

    }

}
