/*
 * This Dagger 1 module supplies the SDK core's shared objects, mostly built from the Application
 * passed to its constructor. All of its provider methods except the RealmFactory one are
 * singletons.
 */
package ch.beekeeper.sdk.core.dagger;

import android.app.Application;
import android.content.Context;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The module is a library module and incomplete, so it may rely on bindings from other modules; it
 * injects members of BeekeeperCoreApplication.
 */
@Module(library = true, complete = false, injects = BeekeeperCoreApplication.class)
public class BeekeeperCoreDaggerModule {

    /**
     * This Application backs the Context binding and is handed to the preferences and Realm
     * factory constructors.
     */
    protected final Application application;

    public BeekeeperCoreDaggerModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public BeekeeperCoreApplication provideApp() {
        // This returns the statically held application instance, not the Application field, so it
        // depends on getInstance() being set up before first injection.
        return BeekeeperCoreApplication.getInstance();
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    public BeekeeperPreferences provideBeekeeperPreferences() {
        return new BeekeeperPreferences(application);
    }

    @Provides
    @Singleton
    public BeekeeperCredentials provideBeekeeperCredentials() {
        return new BeekeeperCredentials();
    }

    @Provides
    public RealmFactory provideRealmFactory() {
        return new RealmFactory(application);
    }

    @Provides
    @Singleton
    public Analytics provideAnalytics() {
        return new Analytics();
    }
}
