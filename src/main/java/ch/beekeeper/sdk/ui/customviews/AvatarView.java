/*
 * Loads an avatar from a URL or a file through the caller's Glide RequestManager into this view,
 * cropped round, with a broken-image drawable shown when loading fails.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.glide.RoundImageTransformation;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Round avatar image of a user or conversation, loaded through Glide.
 */
public class AvatarView extends AppCompatImageView {

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarUrl(String url, RequestManager glide) {
        // RESULT caches the transformed, rounded bitmap on disk, so a repeated load of the same
        // avatar skips decoding and rounding.
        glide.load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new RoundImageTransformation(getContext()))
                .error(R.drawable.ui_broken_image)
                .into(this);
    }

    public void setAvatarFile(File file, RequestManager glide) {
        // Same request as setAvatarUrl but from a local file, so both sources share cache
        // strategy, shape and error image.
        glide.load(file)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new RoundImageTransformation(getContext()))
                .error(R.drawable.ui_broken_image)
                .into(this);
    }
}
