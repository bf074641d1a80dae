/*
 * Holds string constants naming Crashlytics keys; the string values themselves are the keys, so
 * editing one renames that key.
 */
package ch.beekeeper.sdk.core.logging;

public class CrashlyticsKeys {

    public static final String ACTIVITY_RECREATED = "Activity recreated";
    public static final String ACTIVE_ACTIVITY = "Active activity";
    public static final String ACTIVE_TAB = "Active tab";
    public static final String APP_ID = "App ID";
    public static final String DOMAIN_NAME = "Domain Name";

}
