/*
 * Five view fields of StreamDetailsFragment and two label spacings are set in the constructor.
 * unbind nulls only the view fields and the held target, and a second unbind throws.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.FlowLayout;
import ch.beekeeper.sdk.ui.customviews.IconButton;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;

/**
 * Binds the highlighted labels views, the notifications button and the progress bar; all are
 * required. The spacings are read in pixels and stay set after unbind.
 */
public class StreamDetailsFragment_ViewBinding<T extends StreamDetailsFragment> implements Unbinder {
  protected T target;

  public StreamDetailsFragment_ViewBinding(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    target.highlightedLabelsView = finder.findRequiredViewAsType(source, R.id.stream_highlighted_labels, "field 'highlightedLabelsView'", FlowLayout.class);
    // Typed as a plain View, so any view class with this id is accepted.
    target.highlightedLabelsContainer = finder.findRequiredView(source, R.id.stream_highlighted_labels_container, "field 'highlightedLabelsContainer'");
    target.highlightedLabelsTitle = finder.findRequiredViewAsType(source, R.id.stream_highlighted_labels_title, "field 'highlightedLabelsTitle'", TextView.class);
    target.notificationsButton = finder.findRequiredViewAsType(source, R.id.btn_stream_notification_settings, "field 'notificationsButton'", IconButton.class);
    // Uses the same progress_bar id that BaseListFragment_ViewBinding binds.
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ThemedSmoothProgressBar.class);

    // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least one pixel;
    // for example, a 4dp value at density 2.0 gives 8.
    target.horizontalLabelSpacing = res.getDimensionPixelSize(R.dimen.label_spacing_horizontal);
    target.verticalLabelSpacing = res.getDimensionPixelSize(R.dimen.label_spacing_vertical);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target itself is dropped last, so the check above catches a repeated call.
    target.highlightedLabelsView = null;
    target.highlightedLabelsContainer = null;
    target.highlightedLabelsTitle = null;
    target.notificationsButton = null;
    target.progressBar = null;

    this.target = null;
  }
}
