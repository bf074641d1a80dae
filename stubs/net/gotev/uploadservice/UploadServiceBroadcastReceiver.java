// Stands in for net.gotev.uploadservice.UploadServiceBroadcastReceiver of net.gotev:uploadservice
// 3.0.x (Maven Central serves only 3.3, whose onError differs): receives the status broadcasts of
// the uploads (action "<UploadService.NAMESPACE>.uploadservice.broadcast.status") and hands each
// to the matching callback.
package net.gotev.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores any broadcast whose action is not the status action, then reads the upload info and
 * calls one callback chosen by the status extra. A missing or unknown status calls none, and the
 * callbacks do nothing unless a subclass overrides them.
 */
public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    static final String EXTRA_STATUS = "status";
    static final String EXTRA_UPLOAD_INFO = "uploadInfo";
    static final String EXTRA_SERVER_RESPONSE = "serverResponse";
    static final String EXTRA_EXCEPTION = "exception";

    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;
    static final int STATUS_CANCELLED = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction())) {
            return;
        }

        UploadInfo uploadInfo = intent.getParcelableExtra(EXTRA_UPLOAD_INFO);
        switch (intent.getIntExtra(EXTRA_STATUS, 0)) {
            case STATUS_IN_PROGRESS:
                onProgress(context, uploadInfo);
                break;
            case STATUS_COMPLETED:
                onCompleted(context, uploadInfo, (ServerResponse) intent.getParcelableExtra(EXTRA_SERVER_RESPONSE));
                break;
            case STATUS_ERROR:
                onError(context, uploadInfo, (Exception) intent.getSerializableExtra(EXTRA_EXCEPTION));
                break;
            case STATUS_CANCELLED:
                onCancelled(context, uploadInfo);
                break;
        }
    }

    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    public void onError(Context context, UploadInfo uploadInfo, Exception exception) {
    }

    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
    }

    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }
}
