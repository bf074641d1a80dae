/*
 * Shows one stream's details in a collapsing app bar, with cover image, name and description,
 * above a StreamDetailsFragment. onCreate finishes right away if the stream id extra is missing.
 * Otherwise it loads the stream through StreamController, styles the toolbar with the theme
 * colors, and attaches a listener through RestarterUtil so that each data change re-runs
 * updateViews. Tapping the app bar opens the cover image in ImagesActivity when the stream has
 * one.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindInt;
import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.utils.ColorUtils;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

public class StreamDetailsActivity extends BaseFragmentActivity<StreamDetailsFragment> {

    private static final String EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamDetailsActivity.streamId";

    @BindView(R.id.stream_image)
    ImageView imageView;

    @BindView(R.id.app_bar)
    AppBarLayout appBar;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @BindView(R.id.transparent_toolbar)
    Toolbar toolbar;

    /**
     * Read as a percentage and divided by 100 in setupCollapsibleToolbar to get the alpha factor
     * for the image overlay.
     */
    @BindInt(R.integer.stream_image_filter_percentage)
    int filterPercentage;

    @BindView(R.id.stream_description)
    TextView descriptionView;

    private StreamController streamController;
    private SingleItemData<Stream> stream;

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, int streamId) {
            intent = new Intent(context, StreamDetailsActivity.class);
            intent.putExtra(EXTRA_STREAM_ID, streamId);
        }

        public Intent build() {
            return intent;
        }

    }

    @Override
    protected StreamDetailsFragment buildFragment(Bundle extras) {
        // This method has no containsKey check, so a missing extra reaches the fragment as
        // getInt's default of 0; onCreate finishes the activity in that case.
        return StreamDetailsFragment.newInstance(extras.getInt(EXTRA_STREAM_ID));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity title is cleared because the visible title is set on collapsingToolbar by
        // updateTitle.
        setTitle("");

        // The return matters: without it the controller, stream and listeners below would still be
        // set up for an activity that is closing.
        if (!getExtras().containsKey(EXTRA_STREAM_ID)) {
            finish();
            return;
        }

        streamController = destroyer.own(new StreamController(getContext()));
        stream = streamController.getStream(getExtras().getInt(EXTRA_STREAM_ID));
        setupCollapsibleToolbar();
        setupImageClickListener();
        // Each change to the stream data calls updateViews, which is how the header fills in once
        // loading finishes; restarter.own receives the attachment.
        restarter.own(RestarterUtil.attach(stream, new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateViews();
            }
        }));
    }

    private void setupCollapsibleToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setStatusBarScrimColor(colors.getMain());
        collapsingToolbar.setContentScrimColor(colors.getMain());
        collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        collapsingToolbar.setExpandedTitleTextAppearance(ch.beekeeper.sdk.ui.R.style.ExpandedAppBarTitle);
        collapsingToolbar.setCollapsedTitleTextColor(colors.getMainContrast());
        collapsingToolbar.setExpandedTitleColor(colors.getMainContrast());
        descriptionView.setTextColor(colors.getMainContrast());
        // The overlay is the inverse of the contrast color, faded by filterPercentage/100; for
        // example, a value of 40 gives a factor of 0.4f.
        imageView.setColorFilter(
                ColorUtils.adjustAlpha(
                        ColorUtils.invertContrastColor(colors.getMainContrast()),
                        (float) filterPercentage / 100));
        // The background shows through when updateImage clears the drawable for a stream without a
        // cover image.
        imageView.setBackgroundColor(colors.getMain());
        // The bar is expanded only if there is a cover image or a description to show. If the
        // stream has not loaded yet, the layout's default state is kept.
        if (stream.hasItem()) {
            appBar.setExpanded(stream.getItem().hasCoverImage()
                    || !TextUtils.isEmpty(stream.getItem().getDescription()));
        }
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();
        // SRC_ATOP paints the contrast color over the icon's opaque pixels only, keeping each
        // icon's shape while changing its color.
        final PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(
                        colors.getMainContrast(),
                        PorterDuff.Mode.SRC_ATOP);
        // Only direct toolbar children are checked. ImageButton extends ImageView, so button icons
        // such as the up arrow are tinted as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).getDrawable().setColorFilter(colorFilter);
            }
        }
    }

    private void setupImageClickListener() {
        appBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until the stream has loaded and has a cover image.
                if (stream.hasItem() && stream.getItem().hasCoverImage()) {
                    // The compression size in pixels is passed to ImagesActivity together with the
                    // cover image.
                    final int streamImageSize = getResources()
                            .getInteger(ch.beekeeper.sdk.ui.R.integer.stream_compress_size_in_pixels);
                    final Intent intent = new ImagesActivity.IntentBuilder(
                            getContext(),
                            stream.getItem().getCoverImage(),
                            streamImageSize)
                            .title(stream.getItem().getName())
                            .subtitle(stream.getItem().getDescription())
                            .build();
                    startActivity(intent);
                }
            }
        });

    }

    private void updateViews() {
        // updateTexts and updateImage call getItem without their own check, so they rely on this
        // guard.
        if (stream.hasItem()) {
            updateTexts();
            updateImage();
            updateTitle();
        }
    }

    private void updateTexts() {
        // An empty or null description hides the view, so no blank line is left under the title.
        if (!TextUtils.isEmpty(stream.getItem().getDescription())) {
            descriptionView.setText(stream.getItem().getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void updateImage() {
        if (stream.getItem().hasCoverImage()) {
            getGlide()
                    .load(stream.getItem().getCoverImage().getUrl())
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        } else {
            // Clearing the drawable stops an earlier cover image from staying after the stream
            // loses it.
            imageView.setImageDrawable(null);
        }
    }

    private void updateTitle() {
        collapsingToolbar.setTitle(stream.hasItem() ? stream.getItem().getName() : "");
    }

    @Override
    protected int getLayoutResource() {
        return ch.beekeeper.sdk.ui.R.layout.stream_details_activity;
    }

    public static int getTransitionIn() {
        return ch.beekeeper.sdk.ui.R.anim.slide_in_right;
    }

    @Override
    public int getTransitionOut() {
        return ch.beekeeper.sdk.ui.R.anim.slide_out_right;
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.TRANSPARENT_STATUSBAR_COLOR;
    }

}
