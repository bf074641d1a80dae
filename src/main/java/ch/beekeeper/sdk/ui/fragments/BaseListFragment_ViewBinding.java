/*
 * While bound, the binding holds the fragment. The constructor looks up the progress bar and
 * resolves the cell background color against the given theme. unbind clears the view reference and
 * the held target, after which a second unbind throws.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;

/**
 * Binds the list's progress bar and background color; subclass bindings extend it.
 */
public class BaseListFragment_ViewBinding<T extends BaseListFragment> implements Unbinder {
  protected T target;

  public BaseListFragment_ViewBinding(T target, Finder finder, Object source, Resources res,
      Resources.Theme theme) {
    this.target = target;

    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ThemedSmoothProgressBar.class);

    // Read once at bind time; it is an int, so unbind leaves it as it is.
    target.whiteColor = Utils.getColor(res, theme, R.color.cell_background);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;

    this.target = null;
  }
}
