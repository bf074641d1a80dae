/*
 * Declares the Realm accessor pairs for every persisted field of a stream post: author display
 * data, title and text, created and edited dates, like, comment and vote counters, per-user flags,
 * moderation state, a timestamp and several linked collections. Scalar pairs read and write single
 * columns. The RealmList pairs for media, labels, poll options, links, mention details and files,
 * and the LanguageInformation pair, go through object links. Labels are held twice, as a
 * RealmString list and as the separate uppercaseLabels string, and nothing here keeps the two in
 * step.
 */
package io.realm;

import ch.beekeeper.sdk.core.database.RealmString;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.PollOption;

import java.util.Date;

public interface PostRealmProxyInterface {
    /**
     * The owning stream is referenced by the int streamId, not by an object link to a stream
     * record.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$streamId();
    public void realmSet$streamId(int value);
    public String realmGet$profile();
    public void realmSet$profile(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$displayNameExtension();
    public void realmSet$displayNameExtension(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$source();
    public void realmSet$source(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public Date realmGet$edited();
    public void realmSet$edited(Date value);
    public int realmGet$likeCount();
    public void realmSet$likeCount(int value);
    public int realmGet$commentCount();
    public void realmSet$commentCount(int value);
    /**
     * voted and voteCount are columns of the post itself, separate from the per-option voteCount
     * held in each PollOption of the options list.
     */
    public boolean realmGet$voted();
    public void realmSet$voted(boolean value);
    public int realmGet$voteCount();
    public void realmSet$voteCount(int value);
    public RealmList<Medium> realmGet$media();
    public void realmSet$media(RealmList<Medium> value);
    public RealmList<RealmString> realmGet$labels();
    public void realmSet$labels(RealmList<RealmString> value);
    public RealmList<PollOption> realmGet$options();
    public void realmSet$options(RealmList<PollOption> value);
    public RealmList<Link> realmGet$links();
    public void realmSet$links(RealmList<Link> value);
    /**
     * The per-user booleans likedByUser, subscribedByUser, postedByUser, reportedByUser and
     * reportable are independent columns, so setting one does not change the others.
     */
    public boolean realmGet$likedByUser();
    public void realmSet$likedByUser(boolean value);
    public boolean realmGet$subscribedByUser();
    public void realmSet$subscribedByUser(boolean value);
    public boolean realmGet$postedByUser();
    public void realmSet$postedByUser(boolean value);
    public boolean realmGet$reportedByUser();
    public void realmSet$reportedByUser(boolean value);
    public boolean realmGet$reportable();
    public void realmSet$reportable(boolean value);
    public LanguageInformation realmGet$languageInformation();
    public void realmSet$languageInformation(LanguageInformation value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public boolean realmGet$locked();
    public void realmSet$locked(boolean value);
    public boolean realmGet$sticky();
    public void realmSet$sticky(boolean value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public RealmList<MentionDetail> realmGet$mentionDetails();
    public void realmSet$mentionDetails(RealmList<MentionDetail> value);
    /**
     * The translation record has fields with the same names, id, stateId, title and text, so a
     * post and its translation can be matched field by field.
     */
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    public String realmGet$uppercaseLabels();
    public void realmSet$uppercaseLabels(String value);
    public RealmList<FileAttachment> realmGet$files();
    public void realmSet$files(RealmList<FileAttachment> value);
}
