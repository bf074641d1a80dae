/*
 * Declares Realm accessor pairs for a post draft: an int id and streamId, title and text strings,
 * and four RealmList fields for labels, poll options, medium wrappers and mention details.
 */
package io.realm;

import ch.beekeeper.sdk.core.database.RealmString;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.PollOption;

public interface PostDraftRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$streamId();
    public void realmSet$streamId(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    /**
     * Labels are kept as a list of RealmString objects rather than of String.
     */
    public RealmList<RealmString> realmGet$labels();
    public void realmSet$labels(RealmList<RealmString> value);
    public RealmList<PollOption> realmGet$options();
    public void realmSet$options(RealmList<PollOption> value);
    /**
     * mediumWrappers reaches media only indirectly, through each MediumWrapper's own medium and
     * fileUpload links.
     */
    public RealmList<MediumWrapper> realmGet$mediumWrappers();
    public void realmSet$mediumWrappers(RealmList<MediumWrapper> value);
    public RealmList<MentionDetail> realmGet$mentionDetails();
    public void realmSet$mentionDetails(RealmList<MentionDetail> value);
}
