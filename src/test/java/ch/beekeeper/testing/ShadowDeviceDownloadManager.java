/*
 * Extends Robolectric's download manager so that a test can play the device's side of a download.
 * enqueue records the request and stamps its time, tests fill in the static maps, and query
 * rebuilds each matching row from the parent's request status plus those maps. resetDevice,
 * registered as a Robolectric resetter, clears the static state so it does not leak between tests.
 */
package ch.beekeeper.testing;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's download manager (it keeps the requests and their status), answering queries
 * the way the system's does: a cursor that can be walked with isAfterLast, with the local uri
 * and media type of a finished download and when the download last changed. A test plays the
 * device's part of a download: it marks the request done, puts its media type in mediaTypes and
 * the time it finished in lastModified.
 */
@Implements(DownloadManager.class)
public class ShadowDeviceDownloadManager extends ShadowDownloadManager {

    /**
     * Keyed by download id and written by tests; query reports null for an id that has no entry.
     */
    public static final Map<Long, String> mediaTypes = new HashMap<>();
    /** When each download was enqueued, or finished once it has. */
    public static final Map<Long, Long> lastModified = new HashMap<>();
    private static DownloadManager.Request lastEnqueued;

    public static DownloadManager.Request lastEnqueued() {
        return lastEnqueued;
    }

    @Resetter
    public static void resetDevice() {
        mediaTypes.clear();
        lastModified.clear();
        lastEnqueued = null;
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The parent keeps the request and assigns its id; the time of enqueueing stands until a
        // test overwrites it.
        long id = super.enqueue(request);
        lastEnqueued = request;
        lastModified.put(id, System.currentTimeMillis());
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // The parent query selects the matching ids; each row is then rebuilt from that id's
        // request.
        Cursor requests = super.query(query);
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_MEDIA_TYPE, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP});
        if (requests.moveToFirst()) {
            do {
                long id = requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowRequest request = Shadow.extract(getRequest(id));
                // Only a successful download reports a local uri, which is the request's
                // destination as a string; every other status gives null.
                boolean done = request.getStatus() == DownloadManager.STATUS_SUCCESSFUL;
                cursor.addRow(new Object[]{id, request.getStatus(), done ? request.getDestination().toString() : null,
                        mediaTypes.get(id), lastModified.get(id)});
            } while (requests.moveToNext());
        }
        requests.close();
        return cursor;
    }
}
