/*
 * Fills a ConversationFragment's annotated view fields and share image dimensions from a view
 * source, and clears the view fields again on unbind.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.MessageBarView;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;

public class ConversationFragment_ViewBinding<T extends ConversationFragment> implements Unbinder {

  protected T target;

  public ConversationFragment_ViewBinding(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails, and the quoted field
    // name labels that error.
    target.progressView = finder.findRequiredViewAsType(source,
        R.id.beekeeper_messages_progress, "field 'progressView'", ThemedSmoothProgressBar.class);
    target.messageListView = finder.findRequiredViewAsType(source,
        R.id.beekeeper_messages_list, "field 'messageListView'", RecyclerView.class);
    target.dateView = finder.findRequiredViewAsType(source,
        R.id.beekeeper_message_date, "field 'dateView'", TextView.class);
    target.messageBarView = finder.findRequiredViewAsType(source,
        R.id.beekeeper_messages_messagebar, "field 'messageBarView'", MessageBarView.class);
    target.loadingView = finder.findRequiredView(source, R.id.beekeeper_loading,
        "field 'loadingView'");

    // Dimensions are read as pixel sizes and are not cleared by unbind.
    target.imageShareWidth = res.getDimensionPixelSize(R.dimen.share_image_width);
    target.imageShareHeight = res.getDimensionPixelSize(R.dimen.share_image_height);
  }

  @Override public void unbind() {
    T target = this.target;
    // Unbinding works once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressView = null;
    target.messageListView = null;
    target.dateView = null;
    target.messageBarView = null;
    target.loadingView = null;

    this.target = null;
  }

}
