/*
 * Base class for the data behind a gallery of MediumCardViews. Subclasses supply the count, the
 * current position, and how to create, fill and clear card views. dataChanged passes the change to
 * a single registered listener, if there is one.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.view.ViewGroup;

import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.ui.customviews.MediumCardView;

public abstract class GalleryAdapter {
    private DataChangedListener dataChangedListener;

    public abstract int getCount();

    public abstract int getCurrentItem();

    public abstract void setCurrentItem(int position);

    public abstract MediumCardView getItemView(MediumCardView convertView, ViewGroup parentView, int currentIndex);

    public abstract void applyPhotoToView(MediumCardView convertView, int index);

    public abstract void clearView(MediumCardView convertView);

    /**
     * Only one listener is kept, so registering a new one replaces the previous one.
     */
    public void registerDataChangedListener(DataChangedListener listener) {
        dataChangedListener = listener;
    }

    public void dataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.dataChanged();
        }
    }
}
