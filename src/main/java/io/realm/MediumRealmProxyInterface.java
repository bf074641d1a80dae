/*
 * Declares the accessor pairs through which Realm reads and writes each persisted field of a
 * medium record, one realmGet$/realmSet$ pair per field. Scalar pairs map to single columns. The
 * RealmList pairs and the progress and localVersion pairs go through object links instead.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.MediumProgress;
import ch.beekeeper.sdk.core.model.MediumVersion;

public interface MediumRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$mediaType();
    public void realmSet$mediaType(String value);
    public String realmGet$usageType();
    public void realmSet$usageType(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
    public String realmGet$url();
    public void realmSet$url(String value);
    /**
     * thumbnails and versions both hold MediumVersion objects, so the same element type is reached
     * through two separate lists.
     */
    public RealmList<MediumVersion> realmGet$thumbnails();
    public void realmSet$thumbnails(RealmList<MediumVersion> value);
    public RealmList<MediumVersion> realmGet$versions();
    public void realmSet$versions(RealmList<MediumVersion> value);
    public MediumProgress realmGet$progress();
    public void realmSet$progress(MediumProgress value);
    public MediumVersion realmGet$localVersion();
    public void realmSet$localVersion(MediumVersion value);
}
