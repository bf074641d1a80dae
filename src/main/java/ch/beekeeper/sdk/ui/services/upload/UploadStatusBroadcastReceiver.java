/*
 * Copies the progress and outcome of background uploads into stored FileUpload records, matching
 * each event's upload id to a record's id field. Every callback opens its own Realm through
 * runTransaction, applies one change inside a transaction and closes it. When no record matches,
 * the event changes nothing. A finished upload has its storage key read from the XML response body
 * before it is marked uploaded, and any failure on that path marks the record failed instead.
 */
package ch.beekeeper.sdk.ui.services.upload;

import android.content.Context;

import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.FileUpload;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;

import io.realm.Realm;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class UploadStatusBroadcastReceiver extends UploadServiceBroadcastReceiver {

    @Override
    public void onProgress(final Context context, final UploadInfo uploadInfo) {
        runTransaction(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                FileUpload fileUpload = getFileUpload(realm, uploadInfo.getUploadId());
                if (fileUpload != null) {
                    fileUpload.setProgressPercentage(uploadInfo.getProgressPercent());
                }
            }
        });
    }

    @Override
    public void onCompleted(Context context, final UploadInfo uploadInfo, ServerResponse serverResponse) {
        try {
            // Parsing happens before the transaction, so a response without a key element stores
            // an empty key rather than failing.
            final String key = S3ResponseParser.getKeyFromResponse(serverResponse.getBodyAsString());
            runTransaction(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    FileUpload fileUpload = getFileUpload(realm, uploadInfo.getUploadId());
                    if (fileUpload != null) {
                        fileUpload.setKey(key);
                        fileUpload.setStatus(FileUpload.STATUS_UPLOADED);
                    }
                }
            });
            // This runs only after the record is marked uploaded. An exception thrown from here
            // still reaches the catch below and marks the record failed.
            FileUploadService.start(context);
        } catch (Exception e) {
            e.printStackTrace();
            updateStatus(context, uploadInfo.getUploadId(), FileUpload.STATUS_FAILED);
        }

    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, Exception exception) {
        exception.printStackTrace();
        updateStatus(context, uploadInfo.getUploadId(), FileUpload.STATUS_FAILED);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        updateStatus(context, uploadInfo.getUploadId(), FileUpload.STATUS_CANCELED);
    }

    private void updateStatus(Context context, final String id, final int status) {
        runTransaction(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                FileUpload fileUpload = getFileUpload(realm, id);
                if (fileUpload != null) {
                    fileUpload.setStatus(status);
                }
            }
        });
    }

    private void runTransaction(Context context, Realm.Transaction transaction) {
        // Each call gets a fresh instance, which is closed in finally even when the transaction
        // throws, so no Realm stays open across broadcasts.
        Realm realm = null;
        try {
            realm = new RealmFactory(context).getInstance();
            realm.executeTransaction(transaction);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private FileUpload getFileUpload(Realm realm, String id) {
        // Returns null when no record has this id, and every caller then skips the update.
        return realm.where(FileUpload.class).equalTo("id", id).findFirst();
    }

}
