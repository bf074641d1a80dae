/*
 * Sets what a real Android process would already have before app code runs; AppTestBase calls it
 * once per test class, before building any screen.
 */
package ch.beekeeper.testing;

/**
 * What Android's runtime gives every app process and a plain JVM lacks.
 */
public final class AndroidRuntime {

    private AndroidRuntime() {
    }

    /**
     * The system property http.agent, which the runtime sets to the VM's user agent (SystemUtils
     * builds the app's user agent from it).
     */
    public static void setSystemProperties() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP4A)");
    }
}
