/*
 * Fills a StreamFragment's resource-backed fields. bind gets the Context from the source through
 * the Finder and passes its Resources and Theme to bindToTarget. It returns Unbinder.EMPTY because
 * no views or listeners are held that would need releasing.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import ch.beekeeper.sdk.ui.R;

public final class StreamFragment_ViewBinder implements ViewBinder<StreamFragment> {
  @Override
  public Unbinder bind(Finder finder, StreamFragment target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    bindToTarget(target, res, theme);
    return Unbinder.EMPTY;
  }

  /**
   * Static, so it can be called with Resources and a Theme directly, without a Finder or source
   * object.
   */
  public static void bindToTarget(StreamFragment target, Resources res, Resources.Theme theme) {
    target.warningColor = Utils.getColor(res, theme, R.color.warning_link);
    target.highlightedHorizontalLabelSpacing = res.getDimensionPixelSize(R.dimen.highlighted_label_spacing_horizontal);
    target.verticalLabelSpacing = res.getDimensionPixelSize(R.dimen.label_spacing_vertical);
  }
}
