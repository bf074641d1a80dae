/*
 * Each attachment kind builds its own AttachmentView through createView, so callers pick the
 * constant and get a ready view. FILE ignores the Glide request manager, while LINK and PHOTO pass
 * it to their views.
 */
package ch.beekeeper.sdk.ui.attachments;

import android.content.Context;
import android.view.ViewGroup;

import ch.beekeeper.sdk.ui.customviews.AttachmentView;
import ch.beekeeper.sdk.ui.customviews.FileView;
import ch.beekeeper.sdk.ui.customviews.LinkView;
import ch.beekeeper.sdk.ui.customviews.MediumView;

import com.bumptech.glide.RequestManager;

public enum AttachmentType {
    FILE {
        @Override
        public AttachmentView createView(Context context, RequestManager glide) {
            return new FileView(context);
        }
    },
    LINK {
        @Override
        public AttachmentView createView(Context context, RequestManager glide) {
            return new LinkView(context, glide);
        }
    },
    PHOTO {
        @Override
        public AttachmentView createView(Context context, RequestManager glide) {
            MediumView mediumView = new MediumView(context, glide);
            // Full parent width and height set by content, so the medium view stretches across its
            // container and grows to fit what it shows.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediumView.setLayoutParams(params);
            return mediumView;
        }
    };


    public abstract AttachmentView createView(Context context, RequestManager glide);
}
