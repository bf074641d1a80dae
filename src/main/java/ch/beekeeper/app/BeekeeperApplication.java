/*
 * Application entry point that injects its dependencies, then configures the injected config,
 * credentials and analytics and starts crash reporting, support, upload and database libraries in
 * a fixed order. setupConfig fills the tenant domain, setupCredentials copies it, and
 * setupCrashlytics reports it, so those three must keep that order. getModules adds an app module
 * to the parent's list.
 */
package ch.beekeeper.app;

import android.net.Uri;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.ui.authentication.AccountMigration4_4;
import ch.beekeeper.sdk.ui.dagger.BeekeeperUiApplication;
import ch.beekeeper.sdk.ui.utils.LanguageUtils;
import ch.beekeeper.sdk.ui.zendesk.ZendeskUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.util.List;

import javax.inject.Inject;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

public class BeekeeperApplication extends BeekeeperUiApplication {

    private static final String SELF_SERVICE_URL = "https://selfservice.example";

    @Inject
    Analytics analytics;
    @Inject
    BeekeeperConfig config;
    @Inject
    BeekeeperCredentials credentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any setup step, since each dereferences injected fields that are null
        // until now.
        BeekeeperApplication.this.inject(this);

        C.init(getPackageName());

        // Runs before setupCredentials, which then overwrites the domain name on these
        // credentials.
        AccountMigration4_4.migrateCredentials(getApplicationContext(), credentials);

        // setupConfig precedes setupCredentials and setupCrashlytics because both read the tenant
        // domain it sets.
        setupConfig();
        setupCredentials();
        setupAnalytics();
        setupCrashlytics();
        setupZendesk();
        setupUploadService();
        setupRealm();

        if (C.isDebug()) {
            Stetho.initializeWithDefaults(this);
        }
    }

    private void setupAnalytics() {
        analytics.init(getApplicationContext(), C.isDebug());
        analytics.setLanguage(LanguageUtils.INSTANCE.getAppLanguage(getApplicationContext()));
    }

    private void setupCrashlytics() {
        // The Crashlytics kit is built disabled whenever C.isDebug() returns true.
        Fabric fabric = new Fabric.Builder(new BeekeeperContext(BeekeeperApplication.this))
                .kits(new Crashlytics.Builder()
                        .disabled(C.isDebug())
                        .build()
                )
                .appIdentifier("ch.beekeeper.beekeeper")
                .build();
        Fabric.with(fabric);
        Crashlytics.setString("App ID", getPackageName());
        Crashlytics.setString("Domain Name", credentials.getDomainName());
    }

    private void setupZendesk() {
        ZendeskUtils.initZendesk(BeekeeperApplication.this);
    }

    private void setupConfig() {
        String tenantUrl = getString(C.string.tenant_url);

        // The self-service build keeps the default tenant domain
        if (!SELF_SERVICE_URL.equals(tenantUrl)) {
            config.setTenantDomain(Uri.parse(tenantUrl).getHost());
        }

        config.setDebug(C.isDebug());
        config.setAllowScreenshots(getResources().getBoolean(C.bool.allow_screenshots));
        config.setLauncherIcon(C.drawable.ic_launcher);
    }

    private void setupCredentials() {
        credentials.setDomainName(config.getTenantDomain());
    }

    private void setupUploadService() {
        // Static fields, so they apply to every later upload in the process.
        UploadService.NAMESPACE = "ch.beekeeper.beekeeper";
        UploadService.HTTP_STACK = new OkHttpStack();
    }

    private void setupRealm() {
        Realm.init(this);
    }

    @Override
    public List<Object> getModules() {
        List<Object> modules = super.getModules();
        // Appends to the list the parent returns, so that list must be mutable.
        modules.add(new BeekeeperAppModule(BeekeeperApplication.this));
        return modules;
    }
}
