/*
 * Captures device and app details when it is constructed. OS release, SDK level and hardware come
 * from Android's Build constants; the other values come from the arguments, the default locale and
 * the clock.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import android.os.Build;

import ch.beekeeper.sdk.core.model.ConfigObject;

import java.util.Locale;

public class AppDetails {

    private final String os = Build.VERSION.RELEASE;
    private String os_family = "Android";
    private final int android_sdk = Build.VERSION.SDK_INT;
    private final String hardware = Build.MANUFACTURER + " " + Build.MODEL;
    private final String username;
    private final String beekeeper_sdk;
    private final String language;
    private final long timestamp;
    private final String tenant;
    private final String name;

    public AppDetails(String username, String beekeeper_sdk, ConfigObject config) {
        this.username = username;
        this.beekeeper_sdk = beekeeper_sdk;
        this.language = Locale.getDefault().getLanguage();
        // Whole epoch seconds, truncated by integer division: 1234567 ms becomes 1234.
        this.timestamp = System.currentTimeMillis() / 1000L;
        // Both config and its getGeneral() result are dereferenced, so neither may be null.
        this.tenant = config.getGeneral().getUrl();
        this.name = config.getGeneral().getName();
    }

}
