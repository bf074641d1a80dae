/*
 * Finds the application object from any context and injects through its Dagger object graph. Both
 * methods cast getApplicationContext() to BeekeeperCoreApplication, so they throw
 * ClassCastException if the process runs a different Application class.
 */
package ch.beekeeper.sdk.core.dagger;

import android.app.Activity;
import android.content.Context;

import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication;

import dagger.ObjectGraph;

import java.util.List;

/**
 * Injects objects through the object graph of the application they run in.
 */
public class ApplicationGraphUtils {

    public static void inject(Context context, Object object) {
        getApplication(context).inject(object);
    }

    /**
     * Injects the activity through the application graph, extended by the given modules if there
     * are any, and returns the graph used so the activity can inject its own parts with it.
     */
    public static ObjectGraph buildActivityGraph(Activity activity, List<Object> modules) {
        BeekeeperCoreApplication application = getApplication(activity);
        // Without extra modules, the shared application graph is used and returned, so nothing is
        // built per activity.
        if (modules == null || modules.isEmpty()) {
            application.inject(activity);
            return application.getApplicationGraph();
        }
        // plus creates a new child graph on every call, and nothing here caches it, so the caller
        // must keep the returned graph to reuse its bindings.
        ObjectGraph graph = application.getApplicationGraph().plus(modules.toArray());
        graph.inject(activity);
        return graph;
    }

    private static BeekeeperCoreApplication getApplication(Context context) {
        return (BeekeeperCoreApplication) context.getApplicationContext();
    }
}
