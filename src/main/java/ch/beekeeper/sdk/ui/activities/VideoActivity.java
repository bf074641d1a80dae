/*
 * Plays a video full-screen from a list of URLs, trying the next URL when playback fails for a
 * reason other than the network. The list and a file id arrive as intent extras written by
 * IntentBuilder, with the primary URL first and fallbacks after it. VideoView listeners drive the
 * flow. Preparing hides the spinner and starts playback if the activity is active. An error either
 * advances the shared URL iterator or shows a dialog that finishes the activity. Completion
 * reports analytics and finishes. A tap layer toggles the media controller, and the toolbar fades
 * with it. activityActive, set by the restartable's start and stop, gates autoplay.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.utils.ColorUtils;
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar;
import ch.beekeeper.sdk.ui.utils.AnimationListener;
import ch.beekeeper.sdk.ui.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VideoActivity extends BaseActivity {

    private static final String TAG = VideoActivity.class.getName();

    private static final String EXTRA_FILE_ID = VideoActivity.class.getName() + ".fileId";
    private static final String EXTRA_URLS = VideoActivity.class.getName() + ".urls";

    /**
     * Milliseconds the controls stay visible after a tap: 5000 ms keeps them up for 5 seconds.
     */
    private static final int UI_TIMEOUT = 5000;

    @BindView(R.id.video_view)
    VideoView videoView;

    @BindView(R.id.progress_spinner)
    ThemedCircularProgressBar progressSpinner;

    @BindView(R.id.click_interceptor)
    View clickInterceptor;

    private int fileId;

    /**
     * True only between the restartable's start and stop; it stops a late prepare callback from
     * starting playback while the activity is stopped.
     */
    private boolean activityActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        setTitle("");
        // The toolbar starts hidden and appears only together with the media controller.
        getToolbar().setVisibility(View.GONE);

        // getInt yields 0 when the extra is absent, as with the URL-only builder constructor.
        fileId = getExtras().getInt(EXTRA_FILE_ID);
        List<String> urls = getExtras().getStringArrayList(EXTRA_URLS);
        // The iterator is shared by the error listener and the first load, and each next()
        // consumes one URL, so every URL is tried at most once. The first load calls next()
        // unchecked, which needs a non-empty list; the builder always adds at least one URL.
        final Iterator<String> urlIterator = urls.iterator();

        final MediaController mediaController = new MediaController(getContext()) {

            @Override
            public void show(int timeout) {
                // The toolbar fades in only when the controls go from hidden to shown, so repeated
                // show calls that just reset the timeout do not restart the fade.
                if (!this.isShowing()) {
                    AnimationUtils.fadeIn(getToolbar());
                }
                super.show(timeout);
            }

            @Override
            public void hide() {
                if (this.isShowing()) {
                    // The toolbar is set GONE once the fade ends, so it neither keeps its space
                    // nor takes touches while invisible.
                    AnimationUtils.fadeOut(getToolbar(), new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getToolbar().setVisibility(View.GONE);
                        }
                    });
                }
                super.hide();
            }

        };
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The spinner is hidden even when the activity is inactive, so a video prepared in
                // the background does not leave it spinning.
                progressSpinner.setVisibility(View.GONE);
                if (activityActive) {
                    videoView.start();
                    analytics.trackVideoStarted(fileId, getDuration(mp));
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Only non-network errors move on to the next URL; network errors and an exhausted
                // list go to the dialog. Returning true marks the error as handled, so VideoView
                // shows no dialog of its own and the completion listener is not called.
                if (urlIterator.hasNext() && !isNetworkError(what, extra)) {
                    Log.d(TAG, "Failed to play video, switching to next version");
                    loadVideo(urlIterator.next());
                } else {
                    progressSpinner.setVisibility(View.GONE);
                    showErrorDialog();
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                analytics.trackVideoEnded(fileId, getDuration(mp), getPosition(mp));
                finish();
            }
        });
        // start routes the volume keys to the music stream so they control the video's sound. stop
        // pauses playback and hands the keys back to the default stream.
        restarter.own(new Restartable() {
            @Override
            public void start() {
                activityActive = true;
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void stop() {
                activityActive = false;
                videoView.pause();
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            }

        });
        destroyer.own(new Destroyable() {
            @Override
            public void destroy() {
                // Suspending releases the player's resources when the activity is torn down.
                videoView.suspend();
            }
        });
        clickInterceptor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show(UI_TIMEOUT);
                }
            }
        });
        // When offline at launch, no load is attempted, and the dialog picks its offline message.
        if (network.isOnline()) {
            loadVideo(urlIterator.next());
        } else {
            progressSpinner.setVisibility(View.GONE);
            showErrorDialog();
        }
    }


    /**
     * Converts milliseconds to whole seconds by truncation, so 90500 gives 90. An unknown duration
     * of -1 becomes null instead of 0.
     */
    private static Integer getDuration(MediaPlayer mp) {
        return mp.getDuration() != -1 ? mp.getDuration() / 1000 : null;
    }

    private static Integer getDuration(VideoView videoView) {
        return videoView.getDuration() != -1 ? videoView.getDuration() / 1000 : null;
    }

    /**
     * Truncated to whole seconds in the same way, so 4999 gives 4.
     */
    private static int getPosition(MediaPlayer mp) {
        return mp.getCurrentPosition() / 1000;
    }

    private static int getPosition(VideoView videoView) {
        return videoView.getCurrentPosition() / 1000;
    }

    /**
     * MEDIA_ERROR_SERVER_DIED arrives in what, while IO and timeout errors arrive in extra. Those
     * two constants exist only from API 17, hence the version check; any other code counts as a
     * non-network error.
     */
    private boolean isNetworkError(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return true;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    return true;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    return true;
            }
        }
        return false;
    }

    private void loadVideo(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    private void showErrorDialog() {
        // Skipped while finishing, since a dialog cannot be shown on an activity that is going
        // away. Dismissing the dialog in any way, including the OK button, finishes the activity.
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(network.isOnline()? R.string.error_cannot_play_video : R.string.error_cannot_play_video_while_offline)
                    .setPositiveButton(R.string.btn_ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    protected void onBackButton() {
        // A back press reports the current position and duration before the base class handles the
        // press.
        analytics.trackVideoEnded(fileId, getDuration(videoView), getPosition(videoView));
        super.onBackButton();
    }

    @Override
    protected int getActionBarBackgroundColor() {
        // Black at 20 % alpha lets the video show through the toolbar.
        return ColorUtils.adjustAlpha(Color.BLACK, 0.2f);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.BLACK;
    }

    public static int getTransitionIn() {
        return R.anim.fade_in;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.fade_out;
    }

    public static class IntentBuilder {

        private final Intent intent;

        /**
         * Holds the primary URL first, then the fallbacks in the order they were added; this order
         * is the order playback tries them.
         */
        private final ArrayList<String> urls = new ArrayList<>();

        public IntentBuilder(Context context, String url) {
            this.intent = new Intent(context, VideoActivity.class);
            this.urls.add(url);
        }

        /**
         * Uses the medium's own URL as the primary, adds each version's URL as a fallback in the
         * order getVersions returns them, and records the medium id for analytics.
         */
        public IntentBuilder(Context context, Medium medium){
            this(context, medium.getUrl());
            intent.putExtra(VideoActivity.EXTRA_FILE_ID, medium.getId());
            List<String> fallbackUrls = new ArrayList<>();
            for (MediumVersion version : medium.getVersions()) {
                fallbackUrls.add(version.getUrl());
            }
            fallback(fallbackUrls.toArray(new String[fallbackUrls.size()]));
        }

        public IntentBuilder fallback(String... urls) {
            Collections.addAll(this.urls, urls);
            return this;
        }

        public Intent build() {
            // Writes the list as it stands at the time of the call, so fallbacks added after an
            // earlier build appear only when build is called again.
            intent.putExtra(EXTRA_URLS, this.urls);
            return intent;
        }

    }

}
