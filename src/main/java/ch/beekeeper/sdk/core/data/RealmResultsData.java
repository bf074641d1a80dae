/*
 * This exposes a Realm query result as ListData and re-broadcasts Realm's change events to
 * ObservableData listeners. setResults moves the Realm listener from the old results to the new
 * ones and then notifies observers. Results that are null or no longer valid count as empty.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Observes a RealmResults
 */
public class RealmResultsData<T extends RealmObject> extends ListData<T> {

    /**
     * This is null when no query is attached.
     */
    @Nullable
    private RealmResults<T> results;

    /**
     * The listener field is initialised before this constructor body runs, so a non-null listener
     * is registered here. Unlike setResults, the constructor does not check validity.
     */
    public RealmResultsData(@Nullable RealmResults<T> results) {
        this.results = results;

        if (results != null) {
            results.addChangeListener(listener);
        }
    }

    private final RealmChangeListener<RealmResults<T>> listener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> element) {
            notifyChangeListeners();
        }
    };

    @Override
    public T getItem(int position) {
        // This reads directly from the results; callers keep their index below getCount, which is
        // zero for null or invalid results.
        return results.get(position);
    }

    @Override
    public int getCount() {
        // Invalid results, for example after their Realm was closed, report 0 instead of being
        // read.
        return results == null || !results.isValid() ? 0 : results.size();
    }

    /**
     * Remove the realm change listener from the old results and add to the new one
     */
    public void setResults(@Nullable RealmResults<T> results) {
        // The listener is detached only while the old results are still valid, and likewise
        // attached only to valid new results.
        if (this.results != null && this.results.isValid()) {
            this.results.removeChangeListener(listener);
        }

        this.results = results;

        if (this.results != null && this.results.isValid()) {
            this.results.addChangeListener(listener);
        }

        // This notifies unconditionally, so observers refresh even if the new results hold the
        // same items.
        notifyChangeListeners();
    }
}
