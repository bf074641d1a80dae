/*
 * Takes the context from the source through the finder and passes its resources and theme to the
 * binding, so colours resolve for the context the views belong to; ButterKnife returns the
 * resulting Unbinder.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding that fills InputOptionsButton's views and its text colour, the colour resolved
 * with the source's theme.
 */
@SuppressWarnings("ALL")
public final class InputOptionsButton_ViewBinder implements ViewBinder<InputOptionsButton> {
  @Override public Unbinder bind(Finder finder, InputOptionsButton target, Object source) {
    Context context = finder.getContext(source);
    return new InputOptionsButton_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}
