/*
 * Previews a Medium on a card as an image, a video with a play button, or an overlay that shows
 * upload progress or a processing error. setMedium redraws only when it gets a different object
 * and switches a RepeatingTask on while the medium is pending. That task redraws at a fixed
 * interval and cancels itself once the medium is gone or no longer pending. Each branch of
 * updateViews sets the visibility of every overlay element it uses, so the card can move between
 * states without views left over from the last one.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.utils.RepeatingTask;

import com.bumptech.glide.RequestManager;

public class MediumCardView extends CardView {

    /**
     * The interval handed to the progress RepeatingTask.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 50;

    @BindView(com.zendesk.sdk.R.id.image)
    GlideImageView imageView;
    @BindView(R.id.play_button)
    ImageView playButton;
    @BindView(R.id.error_text)
    TextView errorText;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.alert_icon)
    ImageView alertIcon;
    @BindView(R.id.overlay_container)
    View overlayContainer;
    private final RequestManager glide;
    private Medium medium;
    private RepeatingTask updateProgress;

    public MediumCardView(Context context, final RequestManager glide, float cardElevation) {
        super(context);
        this.glide = glide;
        // The layout comes from the ui module's resources, while most bound ids use the cellpack R
        // class.
        inflate(context, ch.beekeeper.sdk.ui.R.layout.medium_card, this);
        ButterKnife.bind(this);
        setCardElevation(cardElevation);
        // A radius of zero gives the card square corners.
        setRadius(0f);
    }

    public void setMedium(Medium medium) {
        // Objects are compared by identity, so passing the same object again after its state
        // changed does nothing here. Progress changes on that object are shown by the repeating
        // task instead.
        if (medium != this.medium) {
            this.medium = medium;
            updateViews();
            // The flag is true only for a pending medium, so the task runs only while there is
            // progress to show.
            getUpdateProgressTask().toggle(medium != null && medium.isPending());
        }
    }

    private void updateViews() {
        if (medium == null) {
            playButton.setVisibility(GONE);
            errorText.setVisibility(GONE);
            alertIcon.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            overlayContainer.setVisibility(GONE);
            // With no medium the image is cleared and every overlay element is hidden.
            imageView.clear();
        } else if (medium.isVideo()) {
            if (medium.isError()) {
                playButton.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                errorText.setText(ch.beekeeper.sdk.ui.R.string.error_video_failed_to_process);
                errorText.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                overlayContainer.setVisibility(VISIBLE);
                imageView.clear();
            } else if (medium.isPending()) {
                playButton.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                // The same percentage, for example 42, sets the progress bar and is formatted into
                // the "not yet available" message.
                int percentage = medium.getProgress().calculateProgressPercentage();
                progressBar.setProgress(percentage);
                progressBar.setVisibility(VISIBLE);
                String displayText = getContext().getString(ch.beekeeper.sdk.ui.R.string.message_video_not_yet_available);
                errorText.setText(StringFormatter.format(displayText, percentage));
                errorText.setVisibility(VISIBLE);
                overlayContainer.setVisibility(VISIBLE);
                imageView.clear();
            } else {
                errorText.setVisibility(GONE);
                alertIcon.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                overlayContainer.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                updateImage();
            }
        } else {
            playButton.setVisibility(GONE);
            errorText.setVisibility(GONE);
            alertIcon.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            overlayContainer.setVisibility(GONE);
            updateImage();
        }
    }

    private void updateImage() {
        imageView.loadMedium(medium, glide);
    }

    /**
     * The task is created once on first use and reused by every later setMedium call.
     */
    private RepeatingTask getUpdateProgressTask() {
        if (updateProgress == null) {
            updateProgress = new RepeatingTask(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                    // The task stops itself once there is nothing pending, after drawing the final
                    // state one last time.
                    if(medium == null || !medium.isPending()) {
                        getUpdateProgressTask().cancel();
                    }
                }
            }, PROGRESS_UPDATE_INTERVAL);
        }
        return updateProgress;
    }
}
