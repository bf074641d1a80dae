// Stands in for io.fabric.sdk.android.Fabric of the Fabric SDK (not on Maven Central): keeps the
// kits handed to it and makes the process's Crashlytics kit reachable; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private final Context context;
    private final Kit[] kits;
    private final String appIdentifier;

    private Fabric(Context context, Kit[] kits, String appIdentifier) {
        this.context = context;
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    /**
     * Makes the given instance the process's one. Later calls keep the first instance.
     */
    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            // The instance is only stored; the real with() also starts each kit's initialization
            // on a background thread.
            singleton = fabric;
            Log.i(TAG, "Initialized for " + fabric.appIdentifier + " (" + fabric.context.getPackageName() + ") with " + fabric.kits.length + " kit(s)");
        }
        return singleton;
    }

    /**
     * The kit of the given type of the initialized instance, or null before {@link #with}.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        // Null before with() here; the real Fabric.getKit throws IllegalStateException when Fabric
        // has not been initialized.
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context;
            this.appIdentifier = context.getPackageName();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, appIdentifier);
        }
    }
}
