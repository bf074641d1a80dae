/*
 * ButterKnife binding for MessageBubbleView. The constructor looks up every view field in the
 * source view, failing if one is missing or has the wrong type. It then resolves the two colors
 * against the given theme and the two dimensions in pixels. unbind clears only the view
 * references, while the color and dimension ints keep their values. A second unbind call throws.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.res.Resources;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import ch.beekeeper.sdk.ui.R;

public class MessageBubbleView_ViewBinding<T extends MessageBubbleView> implements Unbinder {
    protected T target;

    /**
     * finder and source decide where the views are searched; for MessageBubbleView that is the
     * view itself, which is bound right after inflation.
     */
    public MessageBubbleView_ViewBinding(T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
        this.target = target;

        // The quoted field names are used only in the error message when a lookup fails.
        target.bubbleContainer = finder.findRequiredViewAsType(source, R.id.beekeeper_message_bubble_container, "field 'bubbleContainer'", LinearLayout.class);
        target.bubble = finder.findRequiredViewAsType(source, R.id.beekeeper_message_bubble, "field 'bubble'", LinearLayout.class);
        target.messageTextView = finder.findRequiredViewAsType(source, R.id.beekeeper_message_text_content, "field 'messageTextView'", LinkifyTextView.class);
        target.contentView = finder.findRequiredViewAsType(source, R.id.beekeeper_message_content, "field 'contentView'", LinearLayout.class);
        target.photoListView = finder.findRequiredViewAsType(source, R.id.beekeeper_message_photo_list, "field 'photoListView'", LinearLayout.class);
        target.fileListView = finder.findRequiredViewAsType(source, R.id.beekeeper_message_file_list, "field 'fileListView'", LinearLayout.class);
        target.linkListView = finder.findRequiredViewAsType(source, R.id.beekeeper_message_link_list, "field 'linkListView'", LinearLayout.class);
        target.rightTimeTextView = finder.findRequiredViewAsType(source, R.id.message_time_right, "field 'rightTimeTextView'", TextView.class);
        target.leftTimeTextView = finder.findRequiredViewAsType(source, R.id.message_time_left, "field 'leftTimeTextView'", TextView.class);
        target.senderTextView = finder.findRequiredViewAsType(source, R.id.message_sender, "field 'senderTextView'", TextView.class);

        // Theme-aware color lookup, so themed color resources resolve for this context.
        target.defaultTextColor = Utils.getColor(res, theme, R.color.messages_text);
        target.defaultBackgroundColor = Utils.getColor(res, theme, R.color.messages_background);
        target.minWidth = res.getDimensionPixelSize(R.dimen.conversation_text_min_width);
        target.textPadding = res.getDimensionPixelSize(R.dimen.conversation_text_padding);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // this.target is set to null on the first unbind, so this check rejects a second call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.bubbleContainer = null;
        target.bubble = null;
        target.messageTextView = null;
        target.contentView = null;
        target.photoListView = null;
        target.fileListView = null;
        target.linkListView = null;
        target.rightTimeTextView = null;
        target.leftTimeTextView = null;
        target.senderTextView = null;

        this.target = null;
    }
}
