/*
 * Declares to Dagger that BeekeeperApplication gets members injection, with BeekeeperUiModule
 * included. Because complete is false, Dagger does not require this module and its includes to
 * satisfy every dependency themselves.
 */
package ch.beekeeper.app;

import ch.beekeeper.sdk.ui.dagger.BeekeeperUiModule;

import dagger.Module;

/**
 * Module of the app itself. Everything the application class asks for is bound by the UI and core
 * modules, so this module only registers the application for members injection.
 */
@Module(
        injects = BeekeeperApplication.class,
        includes = BeekeeperUiModule.class,
        complete = false
)
public class BeekeeperAppModule {

    private final BeekeeperApplication application;

    public BeekeeperAppModule(BeekeeperApplication application) {
        this.application = application;
    }
}
