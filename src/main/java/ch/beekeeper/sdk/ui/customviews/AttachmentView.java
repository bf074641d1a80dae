package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.widget.FrameLayout;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;

/**
 * View showing one attachment (file, link, photo) of a post or message. Views are reused: a
 * container hands each view the next attachment, or resets the views it has no attachment for.
 * Injection runs here, so subclasses can read their injected fields in their constructors.
 */
public abstract class AttachmentView<T> extends FrameLayout {

    public AttachmentView(Context context) {
        super(context);
        ApplicationGraphUtils.inject(context, this);
    }

    public abstract void setAttachment(T attachment);

    /**
     * Drops the attachment shown, e.g. when the container has fewer attachments than views.
     */
    public abstract void reset();
}
