/*
 * Base class for the data behind a flow layout: item count, item views that may reuse a
 * convertView, and an optional abbreviation view, which is null by default. dataChanged tells
 * every observer registered on getDataChangeSource, with null as the event value.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.util.EventSource;

public abstract class FlowLayoutAdapter {
    private final EventSource<Void> dataChangedSource = new EventSource<>();

    public abstract int getCount();

    public abstract View getItemView(View convertView, ViewGroup parentView, int currentIndex);

    public View getAbbreviationView(ViewGroup parentView) {
        return null;
    }

    public void dataChanged() {
        dataChangedSource.notifyObservers(null);
    }

    public EventSource<Void> getDataChangeSource() {
        return dataChangedSource;
    }
}
