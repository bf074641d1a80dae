/*
 * Gets Resources from the binding source's Context and returns a
 * StreamPostEditorFragment_ViewBinding, whose constructor does the view lookups and listener
 * wiring and whose unbind undoes them.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StreamPostEditorFragment_ViewBinder implements ViewBinder<StreamPostEditorFragment> {
  @Override
  public Unbinder bind(Finder finder, StreamPostEditorFragment target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new StreamPostEditorFragment_ViewBinding<>(target, finder, source, res);
  }
}
