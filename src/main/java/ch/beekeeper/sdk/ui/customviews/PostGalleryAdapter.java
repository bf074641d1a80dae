/*
 * Supplies MediumCardView pages for the media of one Post to the inherited GalleryAdapter, and
 * remembers the selected page for each post id in a map passed in from outside. setCurrentImageMap
 * should be called before setPost, because setPost seeds a missing entry with page 0 only when the
 * map is set. Without a map, getCurrentItem always returns 0 and setCurrentItem does nothing. A
 * tap on a card emits that card's Medium through mediaClickSource.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.adapters.GalleryAdapter;

import com.bumptech.glide.RequestManager;

import java.util.Map;

import javax.inject.Inject;

public class PostGalleryAdapter extends GalleryAdapter {

    /**
     * Set by the injection call in the constructor; it is package-private so the injector can
     * assign it.
     */
    @Inject
    Analytics analytics;

    @Nullable
    private Post post;
    private final EventSource<Medium> mediaClickSource = new EventSource<>();
    private Context context;
    private RequestManager glide;

    /**
     * Keyed by post id, with the page index as value; whoever owns the map can keep it across
     * adapters so a post reopens on the page last shown.
     */
    private Map<Integer, Integer> currentImage;

    private final float elevation;

    public PostGalleryAdapter(final Context context, final RequestManager glide, float elevation) {
        // Fills the @Inject fields before the constructor assigns its own fields.
        ApplicationGraphUtils.inject(context, this);

        this.context = context;
        this.glide = glide;
        this.elevation = elevation;
    }

    /**
     * Falls back to page 0 when there is no valid post, no map, or no entry for the post.
     */
    @Override
    public int getCurrentItem() {
        int currentItem = 0;
        if (post != null && post.isValid() && currentImage != null) {
            Integer selectedItem = currentImage.get(post.getId());
            if (selectedItem != null) {
                currentItem = selectedItem;
            }
        }
        return currentItem;
    }

    @Override
    public void setCurrentItem(int currentItem) {
        if (post != null && post.isValid() && currentImage != null) {
            currentImage.put(post.getId(), currentItem);
        }
    }

    public void setCurrentImageMap(Map<Integer, Integer> currentImageMap) {
        currentImage = currentImageMap;
    }

    @Override
    public MediumCardView getItemView(final MediumCardView item, final ViewGroup parent, final int position) {
        MediumCardView mediumCardView;
        if (item == null) {
            mediumCardView = new MediumCardView(context, glide, elevation);
        } else {
            mediumCardView = item;
        }

        return mediumCardView;
    }

    @Override
    public void applyPhotoToView(final MediumCardView view, final int position) {
        if (post != null && post.isValid()) {
            final Medium medium = post.getMedia().get(position);
            view.setMedium(medium);
            // The listener captures this medium, so a reused card reports the medium it was most
            // recently bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mediaClickSource.notifyObservers(medium);
                }
            });
        }
    }

    @Override
    public void clearView(MediumCardView view) {
        view.setMedium(null);
    }

    @Override
    public int getCount() {
        // With no post, or one that fails isValid, the gallery is empty.
        return (post != null && post.isValid()) ? post.getMedia().size() : 0;
    }

    public void setPost(@Nullable Post post) {
        // Reference comparison: passing the same instance again triggers no refresh, even if its
        // media changed.
        if (this.post != post) {
            this.post = post;
            if (post != null && post.isValid() && currentImage != null) {
                // An existing entry is kept, so returning to a post keeps its stored page.
                if (!currentImage.containsKey(post.getId())) {
                    currentImage.put(post.getId(), 0);
                }
            }
            dataChanged();
        }
    }

    public EventSource<Medium> getMediaClickSource() {
        return mediaClickSource;
    }

}
