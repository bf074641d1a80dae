/*
 * Base for parsed in-app links: the two-argument execute forwards to the one-argument hook, which
 * does nothing unless a subclass overrides one of them.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.net.Uri;

import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

public abstract class InternalUrl {
    protected final Uri uri;

    protected InternalUrl(Uri uri) {
        this.uri = uri;
    }

    protected void execute(Context context) {
        // no-op
    }

    public void execute(Context context, IntentHandler.Performer performer) {
        execute(context);
    }
}
