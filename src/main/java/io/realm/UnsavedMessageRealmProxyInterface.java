/*
 * Declares Realm accessor pairs for a message not yet saved: a string id, int conversationId,
 * text, a local file path, an uploaded Medium link, created date, status code and message, message
 * type, addon list and a sequence number. The status is an int column with a separate
 * statusMessage string.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import java.util.Date;

public interface UnsavedMessageRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$conversationId();
    public void realmSet$conversationId(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$localFilePath();
    public void realmSet$localFilePath(String value);
    public Medium realmGet$uploadedMedium();
    public void realmSet$uploadedMedium(Medium value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public String realmGet$statusMessage();
    public void realmSet$statusMessage(String value);
    public String realmGet$messageType();
    public void realmSet$messageType(String value);
    public RealmList<AddonWrapper> realmGet$addons();
    public void realmSet$addons(RealmList<AddonWrapper> value);
    /**
     * sequence is a plain int column, and nothing here assigns it or keeps it unique.
     */
    public int realmGet$sequence();
    public void realmSet$sequence(int value);
}
