/*
 * Adds nothing to ContextWrapper, so every call is forwarded unchanged to the base context passed
 * in.
 */
package ch.beekeeper.app;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context as handed to the crash reporting set-up.
 */
public class BeekeeperContext extends ContextWrapper {

    public BeekeeperContext(Context base) {
        super(base);
    }
}
