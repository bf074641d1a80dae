/*
 * Subclasses choose the queue and the per-item work through createProcessor; this class owns the
 * injection, the Realm's lifetime and the loop. Because the query runs again after every item,
 * process must return true only when the item no longer matches getItemsToProcess. Otherwise the
 * loop would pick the same item again.
 */
package ch.beekeeper.sdk.ui.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.util.Destroyable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import javax.inject.Inject;

/**
 * Base of the services that work off a queue kept in Realm. Each start runs on the service's worker
 * thread with a Realm of its own: the subclass's processor is asked for the queued items, and the
 * first one is processed until the queue is empty or an item stays queued (it is tried again on the
 * next start). The processor is destroyed at the end of the run when it is Destroyable.
 */
public abstract class BackgroundRealmService<T extends RealmObject> extends IntentService {

    @Inject
    protected BeekeeperClient client;

    @Inject
    RealmFactory realmFactory;

    public interface BackgroundProcessor<T extends RealmObject> {

        /**
         * The queued items, first to process first.
         */
        RealmResults<T> getItemsToProcess(Realm realm);

        /**
         * @return whether the item has left the queue (done, failed for good or removed)
         */
        boolean process(Realm realm, T item);
    }

    public BackgroundRealmService(String name) {
        super(name);
    }

    /**
     * Called once per run, after injection.
     */
    protected abstract BackgroundProcessor<T> createProcessor(Context context);

    @Override
    public void onCreate() {
        super.onCreate();
        // Done in onCreate so that client and realmFactory are set before any onHandleIntent runs.
        ApplicationGraphUtils.inject(this, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BackgroundProcessor<T> processor = createProcessor(this);
        // Opened on the worker thread that runs onHandleIntent. A Realm instance belongs to the
        // thread that opened it, so it is closed in the finally on that same thread.
        Realm realm = realmFactory.getInstance();
        try {
            while (true) {
                // Queried again on every pass, so changes made by process show up. For example, a
                // queue of three items that all return true takes four queries, and the last one
                // finds the queue empty.
                RealmResults<T> items = processor.getItemsToProcess(realm);
                if (items.isEmpty()) {
                    break;
                }
                if (!processor.process(realm, items.first())) {
                    break;
                }
            }
        } finally {
            realm.close();
            if (processor instanceof Destroyable) {
                ((Destroyable) processor).destroy();
            }
        }
    }
}
