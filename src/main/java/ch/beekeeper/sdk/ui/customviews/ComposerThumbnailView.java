/*
 * Shows one media attachment in the composer as a thumbnail whose overlays follow the attachment's
 * state. setMedium stores the wrapper and runs updateViews, which picks the image source, dimming,
 * overlay text, progress bar, play button and alert icon for each upload or processing state. The
 * image comes from the local upload Uri or from a server URL through the given Glide request
 * manager. A click passes the stored wrapper to clickEventSource.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.MediumUtil;

import com.bumptech.glide.RequestManager;

public class ComposerThumbnailView extends FrameLayout {
    /**
     * Alpha for an image that is still uploading or whose upload failed.
     */
    private static final float ALPHA_UPLOADING = .2f;
    private static final float ALPHA_READY = 1f;

    private final RequestManager glide;
    private final EventSource<MediumWrapper> clickEventSource;

    /**
     * Null until setMedium is first called; clicks are ignored until then.
     */
    private MediumWrapper mediumWrapper;

    @BindView(R.id.thumbnail)
    GlideImageView imageView;
    @BindView(R.id.thumbnail_container)
    View imageContainer;
    @BindView(R.id.play_button_overlay)
    View playButton;
    @BindView(R.id.overlay_container)
    View overlayContainer;
    @BindView(R.id.alert_overlay)
    View alertIcon;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.text_overlay)
    TextView textOverlay;

    /**
     * Thumbnail width in pixels, used to pick a medium version that fits.
     */
    @BindDimen(R.dimen.thumbnail_width)
    int width;

    public ComposerThumbnailView(Context context, RequestManager glide, EventSource<MediumWrapper> clickEventSource) {
        super(context);

        this.glide = glide;
        this.clickEventSource = clickEventSource;

        // Views must be inflated into this layout before ButterKnife.bind, which fails on any
        // missing required view.
        inflate(getContext(), ch.beekeeper.sdk.ui.R.layout.composer_thumbnail, this);
        ButterKnife.bind(this);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A determinate bar is needed so the percentages set in updateViews are shown.
        progressBar.setIndeterminate(false);
    }

    @OnClick
    public void onClick() {
        if (mediumWrapper != null) {
            clickEventSource.notifyObservers(mediumWrapper);
        }
    }

    /**
     * Must be called again whenever the wrapper's state or progress changes, because the views are
     * only refreshed here.
     */
    public void setMedium(@NonNull MediumWrapper mediumWrapper) {
        this.mediumWrapper = mediumWrapper;
        updateViews();
    }

    /**
     * Every case sets each overlay it uses explicitly. This undoes what an earlier state left
     * visible when the same view is given a new state. A state with no case leaves the views
     * unchanged.
     */
    private void updateViews() {
        switch (mediumWrapper.getState()) {
            case UPLOADING_IMAGE:
                playButton.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                progressText.setVisibility(GONE);
                setImageUri(mediumWrapper.getFileUpload().getOriginalUri());
                imageContainer.setAlpha(ALPHA_UPLOADING);
                overlayContainer.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.label_media_state_uploading);
                break;

            case READY_IMAGE:
                playButton.setVisibility(GONE);
                overlayContainer.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                progressText.setVisibility(GONE);
                // A local upload is shown from its original Uri. Otherwise the server version
                // closest to the thumbnail width is loaded by URL.
                if (mediumWrapper.hasFileUpload()) {
                    setImageUri(mediumWrapper.getFileUpload().getOriginalUri());
                } else {
                    setImageUrl(MediumUtil.getBestVersionForWidth(mediumWrapper.getMedium(), width).getUrl());
                }
                break;

            case UPLOADING_VIDEO:
                playButton.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                // Upload progress comes from the file upload. A value of 42 sets the bar to 42 of
                // the default maximum of 100 and the text to "42%".
                final int uploadPercentage = mediumWrapper.getFileUpload().getProgressPercentage();
                clearImage();
                overlayContainer.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.label_media_state_uploading);
                progressBar.setProgress(uploadPercentage);
                progressBar.setVisibility(VISIBLE);
                progressText.setText(uploadPercentage + "%");
                progressText.setVisibility(VISIBLE);
                break;

            case PREPROCESSING_VIDEO:
                playButton.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                final int percentage = mediumWrapper.getFileUpload().getProgressPercentage();
                clearImage();
                overlayContainer.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.label_media_state_preprocessing);
                progressBar.setProgress(percentage);
                progressBar.setVisibility(VISIBLE);
                progressText.setText(percentage + "%");
                progressText.setVisibility(VISIBLE);
                break;

            case PENDING_VIDEO:
                playButton.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                // While the server processes the video, progress comes from the medium itself
                // rather than from the upload.
                final int processingPercentage = mediumWrapper.getMedium().getProgress().calculateProgressPercentage();
                clearImage();
                overlayContainer.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.label_media_state_processing);
                progressBar.setProgress(processingPercentage);
                progressBar.setVisibility(VISIBLE);
                progressText.setText(processingPercentage + "%");
                progressText.setVisibility(VISIBLE);
                break;

            case READY_VIDEO:
                overlayContainer.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                progressText.setVisibility(GONE);
                // Ready videos show the server thumbnail with the play button on top.
                setImageUrl(mediumWrapper.getMedium().getThumbnailUrl());
                playButton.setVisibility(VISIBLE);
                break;

            case FAILED_IMAGE:
                playButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                progressText.setVisibility(GONE);
                // A failed image keeps its local preview, dimmed, under the alert icon; a failed
                // video has no preview to show.
                setImageUri(mediumWrapper.getFileUpload().getOriginalUri());
                imageContainer.setAlpha(ALPHA_UPLOADING);
                overlayContainer.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.error_short);
                break;

            case FAILED_VIDEO:
                playButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                imageContainer.setAlpha(ALPHA_READY);
                progressText.setVisibility(GONE);
                clearImage();
                overlayContainer.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                textOverlay.setText(ch.beekeeper.sdk.ui.R.string.error_short);
                break;
        }
    }

    private void setImageUrl(String url) {
        imageView.loadUrl(url, glide);
    }

    private void setImageUri(Uri imageUri) {
        imageView.loadUri(imageUri, glide);
    }

    private void clearImage() {
        imageView.clear();
    }
}
