// Stands in for com.crashlytics.android.Crashlytics (Fabric's crash reporting, not on Maven
// Central): what the app reports goes to the Android log instead of a crash reporting service.
// As with the real kit, nothing is reported before Fabric.with or when the kit is disabled.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final boolean disabled;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    private static Crashlytics getActiveInstance() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        return crashlytics != null && !crashlytics.disabled ? crashlytics : null;
    }

    /**
     * Keeps a key that describes the state the app is in; it is printed with each logged
     * exception.
     */
    public static void setString(String key, String value) {
        Crashlytics crashlytics = getActiveInstance();
        if (crashlytics != null) {
            crashlytics.keys.put(key, String.valueOf(value));
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = getActiveInstance();
        if (crashlytics != null) {
            Log.w(TAG, "Non-fatal exception, keys " + crashlytics.keys, throwable);
        }
    }

    /**
     * Here the message goes to the Android log; in the real kit this one-argument log only adds
     * the message to the next crash report, and only the three-argument log also writes to the
     * Android log.
     */
    public static void log(String message) {
        if (getActiveInstance() != null) {
            Log.i(TAG, message);
        }
    }

    public static void log(int priority, String tag, String message) {
        if (getActiveInstance() != null) {
            Log.println(priority, tag, message);
        }
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
