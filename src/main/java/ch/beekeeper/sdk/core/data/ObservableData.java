/*
 * This is the base for data holders that tell registered listeners when their data changed.
 * Subclasses call notifyChangeListeners after updating their state.
 */
package ch.beekeeper.sdk.core.data;

import ch.beekeeper.sdk.core.listeners.DataChangedListener;

import java.util.ArrayList;

public abstract class ObservableData {

    /**
     * Registration order is kept, and adding does not check for duplicates, so one listener added
     * twice is called twice.
     */
    private ArrayList<DataChangedListener> listeners = new ArrayList<>();

    public DataChangedListener addChangeListener(DataChangedListener dataChangedListener) {
        listeners.add(dataChangedListener);
        // The listener is returned so a caller can keep the reference for later removal.
        return dataChangedListener;
    }

    public void removeChangeListener(DataChangedListener dataChangedListener) {
        // This removes only the first matching registration.
        listeners.remove(dataChangedListener);
    }

    public void notifyChangeListeners() {
        // Iterating over a snapshot lets listeners add or remove listeners during dispatch without
        // a ConcurrentModificationException. Such changes take effect from the next notification.
        ArrayList<DataChangedListener> copy = new ArrayList<>(listeners);

        for (DataChangedListener listener : copy) {
            listener.dataChanged();
        }
    }
}
