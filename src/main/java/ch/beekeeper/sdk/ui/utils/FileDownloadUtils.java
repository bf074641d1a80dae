/*
 * Tracks files fetched through the system DownloadManager, keeping Realm FileDownload records that
 * link a URL to a DownloadManager id and a state. startDownload enqueues into the app's external
 * downloads directory under a non-clashing name and replaces the earlier record for the URL
 * through removeDownload. openFile resolves a finished file's URI and MIME type and hands it to
 * another app to view or share. The Realm opened in the constructor belongs to this object until
 * destroy. deleteOldDownloads purges successful downloads and files older than two days on a
 * background thread with its own Realm.
 */
package ch.beekeeper.sdk.ui.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.FileDownload;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.ui.R;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class FileDownloadUtils implements Destroyable {

    /**
     * Generic MIME type that getMimeType treats as unknown, which makes it keep probing.
     */
    private static final String UNKNOWN_TYPE = "application/octet-stream";
    /**
     * Age cutoff of 2 days, that is 172,800,000 ms, used by deleteOldDownloads.
     */
    private static final long MAX_FILE_AGE = TimeUnit.DAYS.toMillis(2);

    @Inject
    RealmFactory realmFactory;
    private final Context context;
    private DownloadManager downloadManager;
    /**
     * Realm tied to the constructing thread and used by all instance queries; it is null after
     * destroy.
     */
    private Realm realm;

    public FileDownloadUtils(Context context) {
        this.context = context;
        // Injection has to run before the Realm is opened below, because it fills realmFactory.
        ApplicationGraphUtils.inject(context, this);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.realm = realmFactory.getInstance();
    }

    @Override
    public void destroy() {
        // getFile, removeDownload and startDownload dereference realm, so destroy must be the last
        // call on this object.
        realm.close();
        realm = null;
    }

    /**
     * Exact match on the url field; startDownload uses it to find the record it replaces.
     */
    public SingleItemData<FileDownload> getFile(String url) {
        RealmResults<FileDownload> realmResults = realm.where(FileDownload.class)
                .equalTo("url", url)
                .findAll();
        return new RealmResultsSingleItemData<>(realmResults);
    }

    /**
     * Looks up the record by the id that DownloadManager.enqueue returned.
     */
    public SingleItemData<FileDownload> getFile(long downloadId) {
        RealmResults<FileDownload> realmResults = realm.where(FileDownload.class)
                .equalTo("downloadManagerId", downloadId)
                .findAll();
        return new RealmResultsSingleItemData<>(realmResults);
    }

    public static int getDownloadState(SingleItemData<FileDownload> fileDownload) {
        // A missing record and a record in state 0 both read as 0.
        return fileDownload.hasItem() ? fileDownload.getItem().getState() : 0;
    }

    public void removeDownload(@NonNull FileDownload fileDownload) {
        // Records in state 0 are left in place, along with their DownloadManager entry.
        if (fileDownload.getState() != 0) {
            downloadManager.remove(fileDownload.getDownloadManagerId());
            realm.executeTransaction(new RemoveTransaction<>(fileDownload));
        }
    }

    public void startDownload(String url, String fileName) {
        try {
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // A clashing name gets a numbered suffix, so an earlier download in the same directory
            // is not overwritten.
            String fileNameOnFileSystem = getSafeFileName(directory, fileName);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileNameOnFileSystem);
            request.allowScanningByMediaScanner();
            // Keeps the file out of the system downloads list while still showing progress in a
            // notification.
            request.setVisibleInDownloadsUi(false); // Not visible in the system downloads UI
            long id = downloadManager.enqueue(request);

            // Runs after enqueue, but only records stored in Realm are found, so this finds the
            // URL's earlier record, if any. DownloadManager.remove there also deletes that
            // download's file.
            SingleItemData<FileDownload> previousFileDownload = getFile(url);
            if (previousFileDownload.hasItem()) {
                // Delete previous FileDownload
                removeDownload(previousFileDownload.getItem());
            }
            FileDownload fileDownload = new FileDownload();
            fileDownload.setUrl(url);
            // New records start in state 1, which is non-zero, so removeDownload can later clear
            // them.
            fileDownload.setState(1);
            fileDownload.setDownloadManagerId(id);
            realm.executeTransaction(new CreateOrUpdateTransaction<>(fileDownload));

        } catch (Exception e) {
            // Leaves the URL as a Crashlytics breadcrumb, then rethrows the same exception so the
            // failure still propagates.
            Crashlytics.log("Can't download from url: " + url);
            throw e;
        }
    }

    /**
     * Checks if a file exists already and if this is the case returns a safe file name. This will prevent that existing files are overwritten.
     */
    private String getSafeFileName(File directory, String fileName) {
        // For example, if report.pdf exists, report (2).pdf, then report (3).pdf and so on are
        // tried. notes becomes notes (2), and a.tar.gz becomes a.tar (2).gz, since the split is at
        // the last dot.
        File file = new File(directory, fileName);
        if (file.exists()) {
            int nameIndexEnd;
            if (fileName.contains(".")) {
                nameIndexEnd = fileName.lastIndexOf('.');
            } else {
                nameIndexEnd = fileName.length();
            }

            int i = 2;
            do {
                String newName = fileName.substring(0, nameIndexEnd) + " (" + i + ")" + fileName.substring(nameIndexEnd);
                file = new File(directory, newName);
                i++;
            } while (file.exists());
        }
        return file.getName();
    }

    public void openFile(FileDownload fileDownload, boolean forceShare) throws FileNotFoundException, ActivityNotFoundException {
        // Downloads that are not finished are ignored without any error.
        if (fileDownload.isFinished()) {
            Uri fileUri = getUriForDownloadedFile(fileDownload.getDownloadManagerId(), false);
            // A finished download with no resolvable local file loses its record and entry before
            // FileNotFoundException is thrown, so the next attempt sees no download.
            if (fileUri == null) {
                removeDownload(fileDownload);
                throw new FileNotFoundException();
            } else {
                Intent intent = new Intent(forceShare ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
                // setFlags replaces all flags first. FLAG_ACTIVITY_NEW_TASK is needed because
                // Android requires it when an activity is started from a non-Activity context.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String mimeType = getMimeType(fileDownload);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sharing sends the URI as EXTRA_STREAM inside a chooser titled with title_share.
                if (forceShare) {
                    intent.setType(mimeType);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent = Intent.createChooser(intent, context.getString(R.string.title_share));
                    // The chooser takes only the grant flags from the intent it wraps.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setDataAndType(fileUri, mimeType);
                    // The raw local URI is retried only below API 24. On newer devices an
                    // unhandled intent reaches startActivity unchanged.
                    if (!IntentUtils.canIntentBeHandled(context, intent)
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // fall back to the plain local uri on devices below API level 24
                        fileUri = getUriForDownloadedFile(fileDownload.getDownloadManagerId(), true);
                        intent.setDataAndType(fileUri, mimeType);
                        if (!IntentUtils.canIntentBeHandled(context, intent)) {
                            throw new ActivityNotFoundException();
                        }
                    }
                    // Lets the receiving app read the URI before the activity is launched.
                    IntentUtils.grantPermissionForUri(context, fileUri, intent);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * @param fileUriWithoutFileScheme If true, the local uri is returned as is; otherwise it is resolved via FileUtils
     */
    private Uri getUriForDownloadedFile(long downloadID, boolean fileUriWithoutFileScheme) {
        Uri result = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        // Returns null when there is no cursor, no row for the id, no local URI, or a parse
        // failure. The finally block closes the cursor on every path, including the early return.
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                // On an empty cursor moveToFirst leaves it after the last row, which the check
                // below turns into a null result.
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return result;
                }

                // getColumnIndexOrThrow, URI.create and the File(URI) constructor throw
                // IllegalArgumentException on bad input, which is caught below and yields null.
                int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                String uriString = cursor.getString(columnIndex);
                if (uriString != null) {
                    result = fileUriWithoutFileScheme ? Uri.parse(uriString) : FileUtils.fromFile(context, new File(URI.create(uriString)));
                }
            } catch (IllegalArgumentException e) {
                // The local uri could not be resolved
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * First retrieves the mime type from the download manager. If it is not known it will derive the mime type from the URL.
     */
    private String getMimeType(FileDownload fileDownload) {
        String mimeType = downloadManager.getMimeTypeForDownloadedFile(fileDownload.getDownloadManagerId());
        // Falls back in order: the DownloadManager type, then the type derived from the original
        // URL, then the type of the downloaded file's URI. UNKNOWN_TYPE is the result when all
        // three fail.
        if (mimeType == null || mimeType.equals(UNKNOWN_TYPE)) {
            mimeType = FileUtils.getMimeType(Uri.parse(fileDownload.getUrl()), context.getContentResolver(), UNKNOWN_TYPE);

            // If the mime type is still unknown, we use the download manager to figure out the mime type
            if (mimeType.equals(UNKNOWN_TYPE)) {
                Uri download = downloadManager.getUriForDownloadedFile(fileDownload.getDownloadManagerId());
                if (download != null) {
                    mimeType = FileUtils.getMimeType(download, context.getContentResolver(), UNKNOWN_TYPE);
                }
            }
        }
        return mimeType;
    }

    public void deleteOldDownloads() {
        // Does nothing when the factory reports itself invalid, so no background task or Realm is
        // started.
        if (realmFactory.isValid()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Taken once, so the Realm pass and the file-system pass share the same
                    // cutoff.
                    final long thresholdTime = System.currentTimeMillis() - MAX_FILE_AGE;

                    // A fresh instance for the worker thread, because Realm instances are confined
                    // to the thread that opened them; the field realm is not used here.
                    Realm realm = realmFactory.getInstance();
                    try {
                        deleteFromDownloadManager(thresholdTime, realm);
                    } finally {
                        realm.close();
                    }

                    // Also remove old files from the downloads directory
                    deleteFromFileSystem(thresholdTime);

                    return null;
                }

                private void deleteFromDownloadManager(final long thresholdTime, Realm realm) {
                    // All record deletions for one run happen in a single transaction; the
                    // DownloadManager removals are issued inside it.
                    realm.executeTransaction(new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {

                            DownloadManager.Query query = new DownloadManager.Query();
                            // Only successful downloads are considered, so pending or failed
                            // entries stay regardless of age.
                            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

                            Cursor cursor = downloadManager.query(query);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        long lastModificationTimestamp = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
                                        // For example, a download modified 3 days ago is older
                                        // than the 2-day cutoff, so it is removed, while one from
                                        // yesterday stays.
                                        if (lastModificationTimestamp < thresholdTime) {
                                            long idOfDownload = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                                            // Deletes every record carrying this DownloadManager
                                            // id before the entry and its file are removed.
                                            realm.where(FileDownload.class).equalTo("downloadManagerId", idOfDownload).findAll().deleteAllFromRealm();
                                            downloadManager.remove(idOfDownload);
                                        }
                                        cursor.moveToNext();
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                        }
                    });
                }

                // Also catches files with no DownloadManager entry, judged only by their
                // last-modified time.
                private void deleteFromFileSystem(long thresholdTime) {
                    try {
                        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        if (directory != null && directory.isDirectory()) {
                            File[] files = directory.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file.lastModified() < thresholdTime) {
                                        // The result of delete is ignored, so a file that cannot
                                        // be removed is simply tried again on the next run.
                                        file.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures are logged rather than thrown, so doInBackground still returns
                        // normally.
                        Crashlytics.logException(e);
                    }
                }
            }.execute();
        }
    }
}
