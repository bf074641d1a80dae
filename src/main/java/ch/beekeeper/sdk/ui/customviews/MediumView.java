/*
 * Shows one Medium as a rounded, center-cropped image whose height follows the chosen version's
 * aspect ratio. It shows a retry button when loading fails, and a tap emits an intent to open an
 * image gallery. Loading is driven by onMeasure: when the measured width changes, the height is
 * recomputed and the version's URL is loaded with Glide. setAttachment resets state when a
 * different medium arrives, so the next measure loads the new image. Observers of getIntentSource
 * receive the gallery intent, and this view never starts it itself.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.MediumUtil;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.ImagesActivity;
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.List;

public class MediumView extends AttachmentView<Medium> {

    /**
     * width and height are the last measured size. reset sets them to 0, so the next measure
     * always counts as a resize and reloads.
     */
    private int width;
    private int height;
    @Nullable private Medium medium;
    /**
     * The URL last requested, kept to avoid loading the same image again and to let retry repeat
     * it.
     */
    @NonNull private String url = "";
    private final RequestListener<String, GlideDrawable> loadCallback;
    private final RequestManager glide;
    private final ImageView imageView;
    private final Button retryButtonView;
    private final RoundedCornersTransformation cornersTransformation;
    private final EventSource<Intent> intentSource = new EventSource<>();
    private PhotoProvider photoProvider;

    /**
     * Supplies the full photo list for the gallery. When it is set, a tap opens all photos instead
     * of just this one.
     */
    public interface PhotoProvider {

        List<Medium> getPhotos();

    }

    public MediumView(Context context, final RequestManager glide) {
        super(context);
        this.glide = glide;

        LayoutInflater.from(context).inflate(R.layout.customviews_photoview, this, true);

        imageView = (ImageView) findViewById(R.id.beekeeper_photoview_imageview);
        retryButtonView = (Button) findViewById(R.id.beekeeper_photoview_retry_button);

        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.message_corner_radius);
        cornersTransformation = new RoundedCornersTransformation(getContext(), cornerRadius);

        retryButtonView.setVisibility(GONE);
        retryButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButtonView.setVisibility(GONE);
                // Retry repeats the last request with the stored width and URL. It reads
                // loadCallback at click time, after the constructor has set it.
                display(width, url, loadCallback);
            }
        });

        loadCallback = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                retryButtonView.setVisibility(VISIBLE);
                // Both callbacks return false, so Glide still applies the error drawable or the
                // loaded image itself.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                retryButtonView.setVisibility(GONE);
                return false;
            }
        };

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Medium> media;
                if(photoProvider != null) {
                    media = photoProvider.getPhotos();
                } else {
                    // With no provider and no medium there is nothing to show, so the tap is
                    // ignored.
                    if(medium == null) {
                        return;
                    }
                    media = Collections.singletonList(medium);
                }
                Intent intent = new ImagesActivity.IntentBuilder(getContext(), media,
                        getWidth() / 3).selected(medium).reverse().build();
                intentSource.notifyObservers(intent);
            }
        });
    }

    public EventSource<Intent> getIntentSource() {
        return intentSource;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean containerResized;
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The resize check must happen before width is overwritten on the next line.
        containerResized = width != measuredWidth;
        height = getHeight(measuredWidth);
        width = measuredWidth;

        if (containerResized) {
            loadPhoto(measuredWidth);
        }

        // The height is forced to EXACTLY so the view follows the image's aspect ratio whatever
        // height the parent offers.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Scales the version to the given width and caps the result at that width. A 1200×800 version
     * at width 600 scales by 0.5 to 400, and an 800×1600 version gives 1200, which is capped to
     * 600. With no version the height is 0.
     */
    private int getHeight(int width) {
        MediumVersion version = getVersion(width);

        if (version == null) {
            return 0;
        }

        int versionWidth = version.getWidth();
        int versionHeight = version.getHeight();
        float scaleFactor = ((float) width) / versionWidth;
        int targetHeight = (int) (versionHeight * scaleFactor);

        return Math.min(width, targetHeight);
    }

    /**
     * A local version is preferred when there is one. Otherwise the best remote version is picked
     * for a third of the width, for example 300 for a width of 900.
     */
    private MediumVersion getVersion(int width) {
        return medium == null ? null
                : medium.getLocalVersion() != null ? medium.getLocalVersion()
                : MediumUtil.getBestVersionForWidth(medium, width / 3);
    }

    private void loadPhoto(int width) {
        MediumVersion version = getVersion(width);
        if(version != null) {
            String url = version.getUrl();
            // Loading starts only when the URL differs from the last one, so a resize that picks
            // the same version does not reload.
            if (!TextUtils.equals(this.url, url)) {
                this.url = url;
                display(width, url, loadCallback);
            }
        }
    }

    private void display(int width, String url, RequestListener<? super String, GlideDrawable> callback) {
        try {
            // SOURCE caches the original download on disk, and override sizes the image to the
            // current width and the computed height.
            glide.load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(width, height)
                    .bitmapTransform(new CenterCrop(getContext()), cornersTransformation)
                    .error(R.drawable.ui_broken_image)
                    .listener(callback)
                    .into(imageView);
        } catch (OutOfMemoryError e) {
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.ui_broken_image);
        }
    }

    @Override
    public void setAttachment(@Nullable Medium medium) {
        // Identity comparison means setting the same medium again keeps the loaded image and size.
        if(this.medium != medium) {
            reset();
        }
        this.medium = medium;
    }

    public void setAllPhotoProvider(PhotoProvider photoProvider) {
        this.photoProvider = photoProvider;
    }

    @Nullable
    public Medium getMedium() {
        return medium;
    }


    @Override
    public void reset() {
        this.medium = null;
        imageView.setImageDrawable(null);

        width = 0;
        height = 0;
        // Setting the URL to empty makes the next loadPhoto see a change and request the image
        // again.
        url = "";

        Glide.clear(this);
        retryButtonView.setVisibility(GONE);
    }

}
