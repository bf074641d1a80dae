/*
 * Binds ConversationProgressView's label and bar views and its background color from its layout
 * and the given theme, and clears them on unbind. The views are required lookups, so a missing id
 * fails binding. unbind nulls only the two view fields and may run only once.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.res.Resources;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import ch.beekeeper.sdk.ui.R;

public class ConversationProgressView_ViewBinding<T extends ConversationProgressView> implements Unbinder {
  protected T target;

  public ConversationProgressView_ViewBinding(T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
    this.target = target;

    target.progressText = finder.findRequiredViewAsType(source, R.id.conversation_progress_text, "field 'progressText'", TextView.class);
    target.progressBar = finder.findRequiredView(source, R.id.conversation_progress_bar, "field 'progressBar'");
    // The color is resolved with the theme, so a theme-dependent color is resolved against that
    // theme.
    target.backgroundColor = Utils.getColor(res, theme, R.color.conversation_progress_background);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressText = null;
    target.progressBar = null;

    this.target = null;
  }
}
