/*
 * Stores one navigation entry in Realm. Every public getter and setter goes through a realmGet$ or
 * realmSet$ accessor rather than the field. On a plain instance these accessors read and write the
 * fields below, while a Realm proxy subclass overrides them to use the stored object, so the same
 * getter works whether or not the entry is managed. An entry refers to its parent only through the
 * parentId string, and localPosition is set by the app's own code through its setter.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.NavigationExtensionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted entry of the "More" tab configured on the server: a section title or a URL button.
 * A subsection has a parent id; localPosition keeps the server's order.
 */
public class NavigationExtension extends RealmObject implements Updatable, NavigationExtensionRealmProxyInterface {

    /**
     * Primary key, readable only through realmGet$id since there is no plain getter. Once the
     * entry is managed by Realm, the key cannot be changed.
     */
    @PrimaryKey
    private String id;
    @SerializedName("parent_id")
    private String parentId;
    private String type;
    private String icon;
    private String title;
    private String url;
    /**
     * Whether a web URL opens in the in-app browser.
     */
    @SerializedName("in_app")
    private boolean isInApp;
    private long timestamp;
    private int localPosition;

    public NavigationExtension() {
        // Only a proxy subclass passes this check and binds itself to the Realm object context
        // being created; an entry made with new stays an unmanaged plain object.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getParentId() {
        return realmGet$parentId();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * false when the JSON lacks in_app, since a boolean field defaults to false.
     */
    public boolean isInApp() {
        return realmGet$isInApp();
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public int getLocalPosition() {
        return realmGet$localPosition();
    }

    public void setLocalPosition(int localPosition) {
        realmSet$localPosition(localPosition);
    }

    /**
     * These accessors are the only direct field access. Making a getter read a field directly
     * would bypass a managed proxy's stored values.
     */
    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isInApp() {
        return isInApp;
    }

    @Override
    public int realmGet$localPosition() {
        return localPosition;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    /**
     * On an unmanaged entry these are plain writes. On a managed entry the proxy writes to Realm
     * instead, which needs an open write transaction.
     */
    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isInApp(boolean isInApp) {
        this.isInApp = isInApp;
    }

    @Override
    public void realmSet$localPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
