/*
 * Holds the signed-in user's view of one stream and answers permission checks from a list of
 * permission strings. Like the other Realm models, its getters and setters delegate to realmGet$
 * and realmSet$ accessors, which a managed proxy overrides. The constructor always installs an
 * empty permission list, so canWrite and isStreamAdmin can scan it without a null check.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.database.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.StreamSelfRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * The signed-in user's relation to a stream: subscription, unread post count and the permissions
 * the user holds in it.
 */
public class StreamSelf extends RealmObject implements StreamSelfRealmProxyInterface {

    /**
     * Permission strings that hasPermission compares against the stored entries.
     */
    public static final String PERMISSION_WRITE = "write";
    public static final String PERMISSION_ADMIN = "admin";

    private boolean subscribed;
    private RealmList<RealmString> permissions;
    private int unread;

    public StreamSelf() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Gson builds objects through the no-arg constructor, so a self object with no permissions
        // key keeps this empty list instead of null.
        realmSet$permissions(new RealmList<RealmString>());
    }

    public boolean isSubscribed() {
        return realmGet$subscribed();
    }

    public void setSubscribed(boolean subscribed) {
        realmSet$subscribed(subscribed);
    }

    /**
     * There is no setter; the list comes from JSON or Realm, and callers change its contents
     * rather than replacing it.
     */
    public RealmList<RealmString> getPermissions() {
        return realmGet$permissions();
    }

    public int getUnread() {
        return realmGet$unread();
    }

    public void setUnread(int unread) {
        realmSet$unread(unread);
    }

    public boolean canWrite() {
        return hasPermission(PERMISSION_WRITE);
    }

    public boolean isStreamAdmin() {
        return hasPermission(PERMISSION_ADMIN);
    }

    /**
     * Linear scan, true on the first exact match. For example, with entries ["write"], canWrite is
     * true and isStreamAdmin is false; "admin" does not imply "write". Calling equals on the
     * argument means an entry whose string is null simply does not match.
     */
    private boolean hasPermission(String permission) {
        for (RealmString realmString : getPermissions()) {
            if (permission.equals(realmString.getString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RealmList realmGet$permissions() {
        return permissions;
    }

    @Override
    public boolean realmGet$subscribed() {
        return subscribed;
    }

    @Override
    public int realmGet$unread() {
        return unread;
    }

    @Override
    public void realmSet$permissions(RealmList permissions) {
        this.permissions = permissions;
    }

    @Override
    public void realmSet$subscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public void realmSet$unread(int unread) {
        this.unread = unread;
    }
}
