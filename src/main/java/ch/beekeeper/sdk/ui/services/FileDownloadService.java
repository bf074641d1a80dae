/*
 * Holds one Realm and one download-complete receiver for its whole life, both set up in onCreate
 * and released in onDestroy. Each start stores an optional share url, then settles every
 * downloading record whose download has already ended, without opening it. The receiver settles a
 * completed download and opens or shares it. After either path, stopWhenIdle stops the service
 * once no record is left downloading.
 */
package ch.beekeeper.sdk.ui.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.FileDownload;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Follows the file downloads that FileDownloadUtils hands to the download manager: when the
 * download manager reports one as complete, its FileDownload record becomes finished or failed,
 * and a finished file is opened, or shared when asked. The service runs while records are still
 * downloading; when started it also catches up on downloads that completed while it was not
 * running.
 */
public class FileDownloadService extends Service {

    /**
     * Start intent extra: the url of a file to share rather than open once downloaded.
     */
    public static final String EXTRA_SHARE_URL = "ch.beekeeper.sdk.ui.services.FileDownloadService.share_url";

    @Inject
    RealmFactory realmFactory;

    /**
     * All are set in onCreate and used on the main thread, where onStartCommand and the receiver
     * both run; the single Realm instance needs that one thread.
     */
    private DownloadManager downloadManager;
    private FileDownloadUtils fileDownloadUtils;
    private Realm realm;
    /**
     * Urls whose next finished download is shared instead of opened. Being a set, a url sent twice
     * is still shared only once.
     */
    private final Set<String> shareUrls = new HashSet<>();

    private final BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback for a broadcast without an id; such a broadcast only triggers the
            // idle check.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != -1) {
                onDownloadCompleted(downloadId, true);
            }
            stopWhenIdle();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection comes first, the Realm is opened through the injected factory.
        ApplicationGraphUtils.inject(this, this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        fileDownloadUtils = new FileDownloadUtils(this);
        realm = realmFactory.getInstance();
        // Registered for as long as the service lives, so completions are seen only while it runs;
        // onStartCommand covers the ones missed in between.
        registerReceiver(completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart has no intent.
        if (intent != null && intent.hasExtra(EXTRA_SHARE_URL)) {
            shareUrls.add(intent.getStringExtra(EXTRA_SHARE_URL));
        }
        // Downloads that ended while nobody listened are updated without opening them.
        List<Long> running = new ArrayList<>();
        RealmResults<FileDownload> downloading = realm.where(FileDownload.class)
                .equalTo("state", FileDownload.STATE_DOWNLOADING)
                .findAll();
        for (FileDownload fileDownload : downloading) {
            running.add(fileDownload.getDownloadManagerId());
        }
        for (long downloadId : running) {
            int status = getDownloadStatus(downloadId);
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                onDownloadCompleted(downloadId, false);
            }
        }
        stopWhenIdle();
        // START_STICKY lets the system restart a killed service with a null intent, which the
        // check above allows for.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(completionReceiver);
        fileDownloadUtils.destroy();
        realm.close();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @param open whether a finished file is opened right away
     */
    private void onDownloadCompleted(long downloadId, boolean open) {
        final SingleItemData<FileDownload> download = fileDownloadUtils.getFile(downloadId);
        // Downloads of other parts of the app (e.g. app updates) have no record.
        if (!download.hasItem()) {
            return;
        }
        // Any status other than successful counts as failed. This includes the STATUS_FAILED that
        // getDownloadStatus returns for a download the manager no longer knows.
        final int state = getDownloadStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL
                ? FileDownload.STATE_FINISHED
                : FileDownload.STATE_FAILED;
        final long id = downloadId;
        realm.executeTransaction(new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                // Queried again in the transaction's Realm; if the record is gone by then, nothing
                // changes.
                FileDownload fileDownload = realm.where(FileDownload.class)
                        .equalTo(FileDownload.FIELD_DOWNLOAD_MANAGER_ID, id)
                        .findFirst();
                if (fileDownload != null) {
                    fileDownload.setState(state);
                }
            }
        });

        if (open && state == FileDownload.STATE_FINISHED && download.hasItem()) {
            try {
                // shareUrls.remove returns true only when the url was waiting to be shared, and it
                // consumes the url, so only the first finished download of that url is shared.
                fileDownloadUtils.openFile(download.getItem(), shareUrls.remove(download.getItem().getUrl()));
            } catch (FileNotFoundException | ActivityNotFoundException e) {
                // The file stays downloaded; the user can still open it from the attachment.
            }
        }
    }

    /**
     * @return the download manager's status of the download, or STATUS_FAILED when it no longer
     * knows the download
     */
    private int getDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // A null cursor and an empty one (the manager dropped the download) both read as failed,
        // so such a record leaves the downloading state.
        if (cursor == null) {
            return DownloadManager.STATUS_FAILED;
        }
        try {
            if (!cursor.moveToFirst()) {
                return DownloadManager.STATUS_FAILED;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    private void stopWhenIdle() {
        // Decided by the Realm records alone. For example, two downloading records and one
        // completed record keep the service running until both are settled.
        boolean downloading = !realm.where(FileDownload.class)
                .equalTo("state", FileDownload.STATE_DOWNLOADING)
                .findAll()
                .isEmpty();
        if (!downloading) {
            stopSelf();
        }
    }
}
