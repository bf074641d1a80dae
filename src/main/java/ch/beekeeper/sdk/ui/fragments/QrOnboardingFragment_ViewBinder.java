/*
 * Needs no resources or theme, so it passes only target, finder and source; the returned binding
 * is what the caller later unbinds.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a new binding that wires QrOnboardingFragment's web view.
 */
@SuppressWarnings("ALL")
public final class QrOnboardingFragment_ViewBinder implements ViewBinder<QrOnboardingFragment> {
  @Override public Unbinder bind(Finder finder, QrOnboardingFragment target, Object source) {
    return new QrOnboardingFragment_ViewBinding<>(target, finder, source);
  }
}
