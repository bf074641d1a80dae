/*
 * Declares the accessor pairs a Realm proxy for a comment record implements: one realmGet$ and one
 * realmSet$ for each stored field, each named after its field. Callers read and write comment data
 * through these methods, so on a managed object each call works on the database row instead of a
 * Java field. Counts, ids and boolean flags are Java primitives, while strings, dates and linked
 * objects are references.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.MentionDetail;

import java.util.Date;

public interface CommentRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$postId();
    public void realmSet$postId(int value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public int realmGet$likeCount();
    public void realmSet$likeCount(int value);
    public String realmGet$source();
    public void realmSet$source(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public Date realmGet$edited();
    public void realmSet$edited(Date value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    /**
     * Mention details are a to-many link: a RealmList of MentionDetail objects rather than one
     * value.
     */
    public RealmList<MentionDetail> realmGet$mentionDetails();
    public void realmSet$mentionDetails(RealmList<MentionDetail> value);
    public boolean realmGet$postedByUser();
    public void realmSet$postedByUser(boolean value);
    public boolean realmGet$reportable();
    public void realmSet$reportable(boolean value);
    public boolean realmGet$reportedByUser();
    public void realmSet$reportedByUser(boolean value);
    public boolean realmGet$likedByUser();
    public void realmSet$likedByUser(boolean value);
    /**
     * Language data is a to-one link to a single LanguageInformation object.
     */
    public LanguageInformation realmGet$languageInformation();
    public void realmSet$languageInformation(LanguageInformation value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$displayNameExtension();
    public void realmSet$displayNameExtension(String value);
}
