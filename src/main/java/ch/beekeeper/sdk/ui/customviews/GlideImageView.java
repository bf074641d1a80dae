/*
 * Image view that loads a picture through a supplied Glide request manager, from a medium, a
 * medium version, a URL, a file or a URI. Each loader caches the source data on disk and shows the
 * broken-image drawable as a thumbnail while loading and as the error image on failure. If the
 * request throws OutOfMemoryError, it falls back to that drawable.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.utils.MediumUtil;
import ch.beekeeper.sdk.ui.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class GlideImageView extends AppCompatImageView {

	public GlideImageView(final Context context) {
		super(context);
	}

	public GlideImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public GlideImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    /**
     * The version is picked for the view's current width and height, so the result depends on
     * whether the view has been laid out yet.
     */
    public void loadMedium(Medium medium, final RequestManager glide) {
        MediumVersion mediumVersion = MediumUtil.getBestVersion(medium, getWidth(), getHeight());
        loadMediumVersion(mediumVersion, glide);
    }

    public void loadMediumVersion(MediumVersion mediumVersion, final RequestManager glide) {
        loadUrl(mediumVersion.getUrl(), glide);
    }

	public void loadUrl(String url, final RequestManager glide) {
		try {
			glide.load(url).
					diskCacheStrategy(DiskCacheStrategy.SOURCE).
					thumbnail(glide.fromResource().load(R.drawable.ui_broken_image)).
					error(R.drawable.ui_broken_image).into(this);
		} catch (OutOfMemoryError e) {
			// Glide.clear cancels any request bound to this view first, so a late result cannot
			// replace the fallback image.
			Glide.clear(this);
			setImageResource(R.drawable.ui_broken_image);
		}
	}

	public void loadFile(File file, final RequestManager glide) {
		try {
			glide.load(file).
					diskCacheStrategy(DiskCacheStrategy.SOURCE).
					thumbnail(glide.fromResource().load(R.drawable.ui_broken_image)).
					error(R.drawable.ui_broken_image).into(this);
		} catch (OutOfMemoryError e) {
			// The same fallback as loadUrl: the pending request is cancelled before the
			// broken-image drawable is set.
			Glide.clear(this);
			setImageResource(R.drawable.ui_broken_image);
		}
	}

    public void loadUri(Uri uri, final RequestManager glide) {
        try {
            glide.load(uri).
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    thumbnail(glide.fromResource().load(R.drawable.ui_broken_image)).
                    error(R.drawable.ui_broken_image).into(this);
        } catch (OutOfMemoryError e) {
            // The same fallback as loadUrl, applied to URI loads.
            Glide.clear(this);
            setImageResource(R.drawable.ui_broken_image);
        }
    }

    /**
     * Cancels any Glide request on this view and releases what it loaded.
     */
    public void clear() {
		Glide.clear(this);
	}
}
