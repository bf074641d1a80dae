/*
 * Keeps app-wide settings in one injected singleton: debug mode, screenshot permission, launcher
 * icon and tenant domain. Each getter returns the value its setter last stored, or the default
 * until that setter runs.
 */
package ch.beekeeper.sdk.core.config;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BeekeeperConfig {

    private boolean isDebug = false;
    private boolean screenshotsAllowed = true;
    /**
     * 0 is Android's null resource id, so no icon is set until setLauncherIcon runs.
     */
    private int launcherIconResId = 0;
    private String tenantDomain = "";

    @Inject
    public BeekeeperConfig() {
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setAllowScreenshots(boolean allowed) {
        screenshotsAllowed = allowed;
    }

    public boolean areScreenshotsAllowed() {
        return screenshotsAllowed;
    }

    public int getLauncherIconResId() {
        return launcherIconResId;
    }

    public void setLauncherIcon(int launcherIconResId) {
        this.launcherIconResId = launcherIconResId;
    }

    public String getTenantDomain() {
        return tenantDomain;
    }

    public void setTenantDomain(String tenantDomain) {
        this.tenantDomain = tenantDomain;
    }

}
