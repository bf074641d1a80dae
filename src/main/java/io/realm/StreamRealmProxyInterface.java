/*
 * Declares Realm accessor pairs for a stream's persisted fields: int id, name, type, description,
 * path, flags, created date, timestamp, localPosition, and highlighted title and labels. Per-user
 * data sits in a linked StreamSelf record rather than in columns here. coverImage and
 * channelCredentials are further single object links.
 */
package io.realm;

import ch.beekeeper.sdk.core.database.RealmString;
import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.StreamSelf;

import java.util.Date;

public interface StreamRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * timestamp is a long, like the timestamp fields of the post, profile and status records.
     */
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public StreamSelf realmGet$self();
    public void realmSet$self(StreamSelf value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public boolean realmGet$isDefault();
    public void realmSet$isDefault(boolean value);
    public boolean realmGet$readOnly();
    public void realmSet$readOnly(boolean value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public int realmGet$localPosition();
    public void realmSet$localPosition(int value);
    public String realmGet$highlightedTitle();
    public void realmSet$highlightedTitle(String value);
    /**
     * highlightedLabels is a list of RealmString objects, the same element type that posts and
     * drafts use for their labels.
     */
    public RealmList<RealmString> realmGet$highlightedLabels();
    public void realmSet$highlightedLabels(RealmList<RealmString> value);
    public Medium realmGet$coverImage();
    public void realmSet$coverImage(Medium value);
    public ChannelCredentials realmGet$channelCredentials();
    public void realmSet$channelCredentials(ChannelCredentials value);
}
