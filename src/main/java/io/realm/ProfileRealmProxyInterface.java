/*
 * Declares Realm accessor pairs for a user profile's persisted fields: a string id, name and
 * display fields, role, status flags, created and lastActive dates, custom fields, post, comment
 * and like totals, a timestamp and the isMe flag. Most pairs are scalar columns. avatarVersions is
 * a single Medium link and customFields a list of Field objects.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.core.model.Medium;

import java.util.Date;

public interface ProfileRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    /**
     * The avatar is held twice: avatar as a plain string, and avatarVersions as a linked Medium
     * that carries its own thumbnails and versions lists. Nothing here keeps the two in step.
     */
    public Medium realmGet$avatarVersions();
    public void realmSet$avatarVersions(Medium value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$displayNameExtension();
    public void realmSet$displayNameExtension(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$role();
    public void realmSet$role(String value);
    public boolean realmGet$managedByMe();
    public void realmSet$managedByMe(boolean value);
    public boolean realmGet$confirmed();
    public void realmSet$confirmed(boolean value);
    public boolean realmGet$complete();
    public void realmSet$complete(boolean value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public Date realmGet$lastActive();
    public void realmSet$lastActive(Date value);
    public RealmList<Field> realmGet$customFields();
    public void realmSet$customFields(RealmList<Field> value);
    /**
     * The three totals are independent int columns and are not derived from any post or comment
     * list in this record.
     */
    public int realmGet$totalPosts();
    public void realmSet$totalPosts(int value);
    public int realmGet$totalComments();
    public void realmSet$totalComments(int value);
    public int realmGet$totalLikes();
    public void realmSet$totalLikes(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    /**
     * isMe is a stored boolean column, not computed from id, so it holds whatever value was last
     * set.
     */
    public boolean realmGet$isMe();
    public void realmSet$isMe(boolean value);
}
