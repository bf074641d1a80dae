/*
 * Shows a swipeable full-screen gallery of a list of media, with a translucent toolbar over it
 * that can be faded in and out. IntentBuilder turns a list of Medium into three parallel arrays
 * (full image URLs, preview URLs and video intents, with null for plain images) plus a start
 * index, and onCreate passes these arrays on to ImagePagerAdapter. The arrays share their
 * positions, so entry i of each belongs to the same medium. uiVisible records the toolbar state
 * and guards showUI and hideUI, so calling either one twice changes nothing.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.utils.ColorUtils;
import ch.beekeeper.sdk.core.utils.MediumUtil;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.ImagePagerAdapter;
import ch.beekeeper.sdk.ui.utils.AnimationListener;
import ch.beekeeper.sdk.ui.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full screen gallery of the images (and video thumbnails) of a post, a message or a stream cover.
 * Each image is an ImageFragment in a pager; tapping an image shows or hides the toolbar, tapping a
 * video thumbnail plays the video.
 */
public class ImagesActivity extends BaseActivity {

    private static final String EXTRA_IMAGE_URLS = ImagesActivity.class.getName() + ".imageUrls";
    private static final String EXTRA_PREVIEW_URLS = ImagesActivity.class.getName() + ".previewUrls";
    private static final String EXTRA_VIDEO_INTENTS = ImagesActivity.class.getName() + ".videoIntents";
    private static final String EXTRA_SELECTED = ImagesActivity.class.getName() + ".selected";
    private static final String EXTRA_TITLE = ImagesActivity.class.getName() + ".title";
    private static final String EXTRA_SUBTITLE = ImagesActivity.class.getName() + ".subtitle";

    /**
     * The toolbar starts visible; this flag changes before the fade animations finish, so it
     * always holds the target state, not the state drawn on screen.
     */
    private boolean uiVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        Bundle extras = getExtras();
        String[] imageUrls = extras.getStringArray(EXTRA_IMAGE_URLS);
        String[] previewUrls = extras.getStringArray(EXTRA_PREVIEW_URLS);
        Parcelable[] parcelables = extras.getParcelableArray(EXTRA_VIDEO_INTENTS);
        // All three arrays are needed by the adapter; an intent missing any of them closes the
        // gallery instead of showing a broken pager.
        if (imageUrls == null || previewUrls == null || parcelables == null) {
            finish();
            return;
        }
        // Parcelable arrays come back as Parcelable[], so the intents are copied over one by one.
        Intent[] videoIntents = new Intent[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            videoIntents[i] = (Intent) parcelables[i];
        }

        String title = extras.getString(EXTRA_TITLE);
        setTitle(title != null ? title : "");
        getToolbar().setSubtitle(extras.getString(EXTRA_SUBTITLE));
        // The subtitle is white on every launch, whatever the theme gives; a missing subtitle
        // extra leaves it null.
        getToolbar().setSubtitleTextColor(Color.WHITE);

        ViewPager pager = (ViewPager) findViewById(R.id.images_pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), previewUrls, imageUrls, videoIntents));
        // The pager restores its own position after recreation.
        if (savedInstanceState == null) {
            // The start index comes from IntentBuilder.build and is at least 0.
            pager.setCurrentItem(extras.getInt(EXTRA_SELECTED), false);
        }
    }

    /**
     * Shows the toolbar, e.g. before a video is started from the gallery.
     */
    public void showUI() {
        if (!uiVisible) {
            uiVisible = true;
            // Clearing the flag before fadeIn lets a hideUI during the fade start a new fade out.
            AnimationUtils.fadeIn(getToolbar());
        }
    }

    public void hideUI() {
        if (uiVisible) {
            // The flag is cleared at once, so a second hideUI during the fade does nothing.
            uiVisible = false;
            AnimationUtils.fadeOut(getToolbar(), new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // A showUI during the fade keeps the toolbar.
                    if (!uiVisible) {
                        getToolbar().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Flips between the two states using the flag, e.g. for taps on an image.
     */
    public void toggleUI() {
        if (uiVisible) {
            hideUI();
        } else {
            showUI();
        }
    }

    @Override
    protected int getActionBarBackgroundColor() {
        // The bar is black passed through ColorUtils.adjustAlpha with 0.2, drawn over the images.
        return ColorUtils.adjustAlpha(Color.BLACK, 0.2f);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.BLACK;
    }

    public static class IntentBuilder {

        private final Context context;
        /**
         * Copied in the constructor, so later changes to the caller's list do not reach the
         * intent.
         */
        private final List<Medium> media;
        /**
         * Passed to MediumUtil.getBestVersionForWidth to pick each preview.
         */
        private final int previewSize;
        private final Intent intent;
        private Medium selected;
        /**
         * Only applied in build, so reverse() may be called before or after selected().
         */
        private boolean reverse;

        /**
         * @param previewSize width in pixels of the version that is shown while the full image
         *                    loads, usually the one already shown by the caller
         */
        public IntentBuilder(Context context, List<Medium> media, int previewSize) {
            this.context = context;
            this.media = new ArrayList<>(media);
            this.previewSize = previewSize;
            this.intent = new Intent(context, ImagesActivity.class);
        }

        public IntentBuilder(Context context, Medium medium, int previewSize) {
            this(context, Collections.singletonList(medium), previewSize);
        }

        /**
         * The gallery opens at this medium; the first one when it is not in the list.
         */
        public IntentBuilder selected(Medium medium) {
            this.selected = medium;
            return this;
        }

        /**
         * Shows the media in reverse order.
         */
        public IntentBuilder reverse() {
            this.reverse = true;
            return this;
        }

        public IntentBuilder title(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public IntentBuilder subtitle(String subtitle) {
            intent.putExtra(EXTRA_SUBTITLE, subtitle);
            return this;
        }

        public Intent build() {
            // A fresh copy is reversed, so the stored list stays in order and build may be called
            // more than once.
            List<Medium> ordered = new ArrayList<>(media);
            if (reverse) {
                Collections.reverse(ordered);
            }
            int count = ordered.size();
            String[] imageUrls = new String[count];
            String[] previewUrls = new String[count];
            Intent[] videoIntents = new Intent[count];
            int selectedIndex = -1;
            for (int i = 0; i < count; i++) {
                Medium medium = ordered.get(i);
                // The largest version; for a video the largest thumbnail.
                imageUrls[i] = MediumUtil.getBestVersion(medium).getUrl();
                // A local version, when the medium has one, is preferred over any server version
                // as the preview.
                MediumVersion preview = medium.getLocalVersion() != null
                        ? medium.getLocalVersion()
                        : MediumUtil.getBestVersionForWidth(medium, previewSize);
                previewUrls[i] = preview.getUrl();
                // Images get null here; only videos carry an intent to play them.
                videoIntents[i] = medium.isVideo() ? new VideoActivity.IntentBuilder(context, medium).build() : null;
                // Media are compared by id too, since the caller's instance may be another copy.
                if (selectedIndex == -1 && selected != null
                        && (medium == selected || medium.getId() == selected.getId())) {
                    selectedIndex = i;
                }
            }
            intent.putExtra(EXTRA_IMAGE_URLS, imageUrls);
            intent.putExtra(EXTRA_PREVIEW_URLS, previewUrls);
            intent.putExtra(EXTRA_VIDEO_INTENTS, videoIntents);
            // No match, or no selected() call, leaves -1, which becomes 0 so the gallery opens at
            // the first item.
            intent.putExtra(EXTRA_SELECTED, Math.max(selectedIndex, 0));
            return intent;
        }
    }
}
