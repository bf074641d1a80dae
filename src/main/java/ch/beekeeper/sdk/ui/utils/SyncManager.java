/*
 * Keeps the real-time connection's channel credentials in line with the current Sync item, and
 * triggers syncs with the server. The constructor applies credentials once, then attaches two
 * observers through the restarter. Status items from the connection schedule a forced sync after a
 * delay, and changes to the sync data re-apply the credentials. start() resumes those observers
 * and schedules a sync that runs only if the controller says one is due; stop() pauses them, and
 * destroy() releases the owned controller and handler.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.os.Handler;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.model.Sync;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.DestroyableHandler;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.ui.controllers.SyncController;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateConnection;

public class SyncManager implements Destroyable, Restartable {

    /**
     * Delay in milliseconds, as Handler.postDelayed expects. It is used both for the forced sync
     * after a Status item and for the conditional sync on start().
     */
    private final static int SYNC_UPDATE_DELAY = 2000;

    private final Destroyer destroyer = new Destroyer();
    private final Restarter restarter = new Restarter();
    private final SyncController syncController;
    private final SingleItemData<Sync> sync;
    private final RealTimeUpdateConnection syncServiceConnection;
    /**
     * Owned by the destroyer, so destroy() releases it along with the controller.
     */
    private final Handler handler = destroyer.own(new DestroyableHandler());

    public SyncManager(Context context, RealTimeUpdateConnection syncServiceConnection) {
        this.syncServiceConnection = syncServiceConnection;
        this.syncController = destroyer.own(new SyncController(context));
        this.sync = syncController.getSync();

        // Applies credentials for whatever Sync item is already present, before any observer is
        // attached.
        updateSyncChannel();

        restarter.own(RestarterUtil.attach(syncServiceConnection.getItemSource(), new EventSource.Observer<Object>() {
            @Override
            public void on(Object item) {
                if (item instanceof Status) {
                    // Removing before posting debounces the sync: three Status items arriving 500
                    // ms apart give one forced sync, 2000 ms after the last one.
                    handler.removeCallbacks(forceSync);
                    handler.postDelayed(forceSync, SYNC_UPDATE_DELAY);
                }
            }
        }));

        restarter.own(RestarterUtil.attach(sync, new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateSyncChannel();
            }
        }));
    }

    /**
     * With force true, the controller's shouldUpdate check is skipped entirely.
     */
    private void syncWithServer(boolean force) {
        if (force || syncController.shouldUpdate(sync)) {
            syncController.update(sync);
        }
    }

    private void updateSyncChannel() {
        if (sync.hasItem()) {
            ChannelCredentials credentials = sync.getItem().getChannelCredentials();
            syncServiceConnection.setChannelCredentials(credentials.getChannelName(), credentials.getKey());
        } else {
            // Without a Sync item the connection is cleared, so it does not keep a previous
            // channel.
            syncServiceConnection.unsetChannelCredentials();
        }
    }

    @Override
    public void start() {
        restarter.start();

        // The same remove-then-post pattern means repeated start() calls within the delay schedule
        // only one check.
        handler.removeCallbacks(syncIfNecessary);
        handler.postDelayed(syncIfNecessary, SYNC_UPDATE_DELAY);
    }

    @Override
    public void stop() {
        restarter.stop();
    }

    @Override
    public void destroy() {
        destroyer.destroy();
    }

    private final Runnable syncIfNecessary = new Runnable() {
        @Override
        public void run() {
            syncWithServer(false);
        }
    };

    /**
     * Field initializers run before the constructor body, so this is already set when the Status
     * observer references it.
     */
    private final Runnable forceSync = new Runnable() {
        @Override
        public void run() {
            syncWithServer(true);
        }
    };

}
