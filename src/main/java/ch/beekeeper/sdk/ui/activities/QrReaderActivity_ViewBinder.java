/*
 * Passes the Finder, the activity and the source to a new QrReaderActivity_ViewBinding, whose
 * constructor does the view lookup; the returned Unbinder later clears it.
 */
package ch.beekeeper.sdk.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a new binding that wires QrReaderActivity's scanner view.
 */
@SuppressWarnings("ALL")
public final class QrReaderActivity_ViewBinder implements ViewBinder<QrReaderActivity> {
  @Override public Unbinder bind(Finder finder, QrReaderActivity target, Object source) {
    return new QrReaderActivity_ViewBinding<>(target, finder, source);
  }
}
