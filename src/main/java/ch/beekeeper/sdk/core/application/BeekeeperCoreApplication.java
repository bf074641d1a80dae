/*
 * Keeps a static reference to the application and lazily builds one shared Dagger ObjectGraph from
 * the module list, then injects objects through it. Graph creation and injection both run under
 * one static lock.
 */
package ch.beekeeper.sdk.core.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

public class BeekeeperCoreApplication extends Application {

    private static final Object MONITOR = new Object();

    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static BeekeeperCoreApplication instance;
    private ObjectGraph applicationGraph;
    final ArrayList<Object> modules = new ArrayList<>();

    public static BeekeeperCoreApplication getInstance() {
        return instance;
    }

    public ObjectGraph getApplicationGraph() {
        synchronized (MONITOR) {
            if (applicationGraph == null) {
                applicationGraph = ObjectGraph.create(getModules().toArray());
            }
        }
        return applicationGraph;
    }

    /**
     * Each call appends a new core module to the shared list, and subclasses can override this to
     * contribute their own modules.
     */
    protected List<Object> getModules() {
        synchronized (MONITOR) {
            modules.add(new BeekeeperCoreDaggerModule(this));
        }
        return modules;
    }

    public void inject(Object object) {
        // The lock is reentrant, so the nested synchronized block in getApplicationGraph cannot
        // deadlock. A null object is silently ignored.
        synchronized (MONITOR) {
            if (object != null) {
                getApplicationGraph().inject(object);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

}
