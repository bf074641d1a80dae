/*
 * Shows one image inside ImagesActivity, loaded with Glide at display size, optionally with a
 * preview image first. When a video intent is supplied, it also acts as the launcher for that
 * video. newInstance stores the two URLs and the intent as arguments, and onCreate reads them
 * back. onCreateView binds the views, starts the load and hides the spinner when loading ends
 * either way. Taps either start the video or toggle the activity's UI.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.sdk.ui.activities.ImagesActivity;
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String IMAGE_URL = "imageUrl";
    private static final String VIDEO_INTENT = "videoIntent";
    private static final String PREVIEW_URL = "previewUrl";

    @BindView(ch.beekeeper.cellpack.R.id.beekeeper_image_view) ImageView imageView;
    @BindView(ch.beekeeper.cellpack.R.id.beekeeper_image_progress) ThemedCircularProgressBar progressView;
    @BindView(ch.beekeeper.cellpack.R.id.play_button_overlay) View playButton;

    private String imageUrl;
    private String previewUrl;
    /**
     * Null means a plain image: the play overlay is hidden and taps toggle the activity's UI
     * instead.
     */
    private Intent videoIntent;

    public static ImageFragment newInstance(String previewUrl, String imageUrl, Intent videoIntent) {

        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putString(PREVIEW_URL, previewUrl);
        args.putParcelable(VIDEO_INTENT, videoIntent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        imageUrl = args.getString(IMAGE_URL);
        previewUrl = args.getString(PREVIEW_URL);
        videoIntent = args.getParcelable(VIDEO_INTENT);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ch.beekeeper.sdk.ui.R.layout.image_fragment, container, false);
        ButterKnife.bind(this, view);

        if (videoIntent == null) {
            playButton.setVisibility(View.GONE);
        }

        setupClickListener();

        // The full image is sized to the screen's pixel dimensions, and its source data is cached
        // on disk.
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        DrawableRequestBuilder<String> fullRequest = Glide.with(this)
                .load(imageUrl)
                .override(metrics.widthPixels, metrics.heightPixels)
                .error(ch.beekeeper.sdk.ui.R.drawable.ui_broken_image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);

        // When a preview URL is given, it loads as a thumbnail at the same size and is shown until
        // the full image arrives.
        if (previewUrl != null) {
            fullRequest
                    .thumbnail(Glide.with(this)
                            .load(previewUrl)
                            .override(metrics.widthPixels, metrics.heightPixels));
        }

        // Both callbacks return false so that Glide still sets the error drawable or the loaded
        // image itself. The callbacks only hide the spinner.
        fullRequest.listener(new RequestListener<String, GlideDrawable>() {
            @Override public boolean onException(Exception e, String model,
                                                 Target<GlideDrawable> target, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                return false;
            }

            @Override public boolean onResourceReady(GlideDrawable resource, String model,
                                                     Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                return false;
            }
        });
        fullRequest.error(ch.beekeeper.sdk.ui.R.drawable.ui_broken_image);

        fullRequest.into(imageView);

        return view;
    }

    private void setupClickListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Ignores taps after the fragment is detached, when getActivity would return null.
                if (!isAdded()) {
                    return;
                }
                // Both branches cast the host to ImagesActivity. A tap on a video forces the UI
                // visible before the video is launched.
                if (videoIntent != null) {
                    ((ImagesActivity) getActivity()).showUI();
                    getContext().startActivity(videoIntent);
                } else {
                    ((ImagesActivity) getActivity()).toggleUI();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending load for this view so that Glide does not deliver into a destroyed
        // view.
        Glide.clear(imageView);
    }
}
