/*
 * On construction, looks up the scanner view in the source by id and expected class and assigns it
 * to the activity's field; unbind nulls that field and drops the target.
 */
package ch.beekeeper.sdk.ui.activities;


import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The scanner view is required, so a layout without qr_scanner fails at bind time.
 */
public class QrReaderActivity_ViewBinding<T extends QrReaderActivity> implements Unbinder {
  protected T target;

  public QrReaderActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.scannerView = finder.findRequiredViewAsType(source, R.id.qr_scanner, "field 'scannerView'", ZXingScannerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scannerView = null;

    this.target = null;
  }
}
