/*
 * Plain Realm object, linked from Status and read only through getters. Its isPlayStoreUpdate
 * method chooses the install path from the url field alone.
 */
package ch.beekeeper.sdk.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A newer app version announced in the status: its version name, the package it is published
 * under and, for an ad-hoc build, the URL the APK is downloaded from.
 */
public class Update extends RealmObject {

    private String version;
    /**
     * JSON key bundle_id.
     */
    @SerializedName("bundle_id")
    private String bundleId;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * An update without a download URL is installed from the Play Store; one with a URL is an
     * ad-hoc APK.
     */
    public boolean isPlayStoreUpdate() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one counts
        // as a Play Store update.
        return TextUtils.isEmpty(url);
    }
}
