/*
 * Wraps a URI recognised as a QR-scanner link and starts the QR reader for a result.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.QrReaderActivity;

public class QrScannerUrl extends InternalUrl {

    protected QrScannerUrl(Uri uri) {
        super(uri);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; any other context throws
     * ClassCastException.
     */
    @Override
    protected void execute(Context context) {
        ((Activity) context).startActivityForResult(
                new QrReaderActivity.IntentBuilder(context).build(),
                117);
    }
}
