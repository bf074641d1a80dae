/*
 * Extends the core application's module list. It takes the list from the superclass, appends a
 * BeekeeperUiModule built with this application, and returns that same list, which must therefore
 * accept add.
 */
package ch.beekeeper.sdk.ui.dagger;

import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication;

import java.util.List;

/**
 * Application of the UI library: adds the UI module to the modules of the core application.
 */
public class BeekeeperUiApplication extends BeekeeperCoreApplication {

    @Override
    protected List<Object> getModules() {
        List<Object> modules = super.getModules();
        modules.add(new BeekeeperUiModule(this));
        return modules;
    }
}
