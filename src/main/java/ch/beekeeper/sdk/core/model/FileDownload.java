/*
 * Tracks one download as a Realm object keyed by its URL. It holds the id given by a download
 * manager and a state from the STATE_ constants. isFinished and isFailed each compare the state
 * with one constant. A new object starts with state 0, which is STATE_INITIAL, and a
 * downloadManagerId of 0.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.FileDownloadRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class FileDownload extends RealmObject implements FileDownloadRealmProxyInterface {

    /**
     * Plain ints rather than an enum, so setState accepts any value. Only STATE_FINISHED and
     * STATE_FAILED have helpers, and any other value, such as STATE_DOWNLOADING, makes both of
     * them false.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Field-name strings for queries, each matching its Java field name.
     */
    public static final String FIELD_URL = "url";
    public static final String FIELD_DOWNLOAD_MANAGER_ID = "downloadManagerId";

    /**
     * The URL is the primary key, so one download record exists per URL.
     */
    @PrimaryKey
    private String url;
    private long downloadManagerId;
    private int state;

    public FileDownload() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        realmSet$state(state);
    }

    public long getDownloadManagerId() {
        return realmGet$downloadManagerId();
    }

    public void setDownloadManagerId(long downloadManagerId) {
        realmSet$downloadManagerId(downloadManagerId);
    }

    public boolean isFinished() {
        return realmGet$state() == STATE_FINISHED;
    }

    public boolean isFailed() {
        return realmGet$state() == STATE_FAILED;
    }

    @Override
    public long realmGet$downloadManagerId() {
        return downloadManagerId;
    }

    @Override
    public int realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$downloadManagerId(long downloadManagerId) {
        this.downloadManagerId = downloadManagerId;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

}
