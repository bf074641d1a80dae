/*
 * Reads Resources from the source's context and returns a ConversationFragment_ViewBinding, which
 * binds the fields and serves as the Unbinder.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConversationFragment_ViewBinder implements ViewBinder<ConversationFragment> {

  @Override public Unbinder bind(Finder finder, ConversationFragment target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new ConversationFragment_ViewBinding<>(target, finder, source, res);
  }

}
