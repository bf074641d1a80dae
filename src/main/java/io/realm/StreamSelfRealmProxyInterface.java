/*
 * Declares accessor pairs for a stream's per-user data, reached through the stream's self link: a
 * subscribed flag, an unread count and a RealmString permissions list.
 */
package io.realm;

import ch.beekeeper.sdk.core.database.RealmString;

public interface StreamSelfRealmProxyInterface {
    public boolean realmGet$subscribed();
    public void realmSet$subscribed(boolean value);
    public RealmList<RealmString> realmGet$permissions();
    public void realmSet$permissions(RealmList<RealmString> value);
    public int realmGet$unread();
    public void realmSet$unread(int value);
}
