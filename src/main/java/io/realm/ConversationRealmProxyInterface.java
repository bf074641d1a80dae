/*
 * Declares the Realm accessor pairs for a conversation record, one realmGet$ and realmSet$ per
 * stored field, through which a managed object reads and writes its row. The fields cover the id
 * and unread count, display strings, a modified Date kept next to a separate long timestamp, mute
 * state, conversation type and an admin flag.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import java.util.Date;

public interface ConversationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$unread();
    public void realmSet$unread(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$snippet();
    public void realmSet$snippet(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$folder();
    public void realmSet$folder(String value);
    public Date realmGet$modified();
    public void realmSet$modified(Date value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public boolean realmGet$muted();
    public void realmSet$muted(boolean value);
    /**
     * The mute end date is a Date field stored next to the boolean muted flag, and nothing in
     * these accessors ties the two together.
     */
    public Date realmGet$mutedUntil();
    public void realmSet$mutedUntil(Date value);
    public String realmGet$conversationType();
    public void realmSet$conversationType(String value);
    public boolean realmGet$admin();
    public void realmSet$admin(boolean value);
    /**
     * Add-ons are a to-many link, a RealmList of AddonWrapper objects.
     */
    public RealmList<AddonWrapper> realmGet$addons();
    public void realmSet$addons(RealmList<AddonWrapper> value);
}
