/*
 * Sets QrOnboardingFragment's webView on construction and nulls it and the held target on unbind,
 * so the fragment drops its view reference once unbound.
 */
package ch.beekeeper.sdk.ui.fragments;


import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.WebView;

/**
 * The web view is required, so a layout without web_view fails at bind time.
 */
public class QrOnboardingFragment_ViewBinding<T extends QrOnboardingFragment> implements Unbinder {
  protected T target;

  public QrOnboardingFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.webView = finder.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    this.target = null;
  }
}
