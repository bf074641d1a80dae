/*
 * Gives callers stable names for three resource ids and the debug flag. Each R value is copied
 * into a static final of a nested class named like R's own, so a caller writes
 * C.string.tenant_url. init only stores the package name in applicationId.
 */
package ch.beekeeper.app;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.BuildConfig;

/**
 * Build constants and resource ids of the app module in one place, so that the application class
 * does not depend on the generated classes of a particular white-label package.
 */
public final class C {

    private static String applicationId;

    private C() {
    }

    /**
     * Called once from the application's onCreate with the package the app was installed under.
     */
    public static void init(String packageName) {
        applicationId = packageName;
    }

    /**
     * The app is built in the same build type as the libraries it bundles.
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static final class string {
        public static final int tenant_url = R.string.tenant_url;
    }

    public static final class bool {
        public static final int allow_screenshots = R.bool.allow_screenshots;
    }

    public static final class drawable {
        public static final int ic_launcher = R.drawable.ic_launcher;
    }
}
