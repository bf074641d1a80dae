/*
 * Fills LabelsView's highlight start color and stroke width from the context's resources and
 * theme. It holds no view references, so bind returns Unbinder.EMPTY and there is nothing to clear
 * later.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import ch.beekeeper.sdk.ui.R;

public final class LabelsView_ViewBinder implements ViewBinder<LabelsView> {
  @Override public Unbinder bind(Finder finder, LabelsView target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();

    bindToTarget(target, res, theme);

    return Unbinder.EMPTY;
  }

  public static void bindToTarget(LabelsView target, Resources res, Resources.Theme theme) {
    target.startColor = Utils.getColor(res, theme, R.color.warning);

    // The pixel size is a whole number, matching the int width that setStroke takes.
    target.strokeWidth = res.getDimensionPixelSize(R.dimen.label_stroke_width);
  }
}
