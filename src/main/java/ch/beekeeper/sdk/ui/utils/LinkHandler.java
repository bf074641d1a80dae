/*
 * Opens a link either inside the app or with an external viewer. Each static handle overload
 * creates a short-lived instance, whose constructor fills the injected credentials and Realm
 * factory. The private handle parses the URL against the tenant base URL and a map of stream paths
 * to ids; it runs the internal route when parsing succeeds and falls back to an ACTION_VIEW intent
 * otherwise. If no activity can take the result, an Activity context shows a snackbar and any
 * other context ignores the error.
 */
package ch.beekeeper.sdk.ui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;
import ch.beekeeper.sdk.ui.utils.urls.InternalUrl;
import ch.beekeeper.sdk.ui.utils.urls.InternalUrlFactory;
import ch.beekeeper.sdk.ui.utils.urls.InvalidInternalUrlException;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LinkHandler {

    @Inject
    BeekeeperCredentials credentials;

    @Inject
    RealmFactory realmFactory;

    private final Context context;

    private LinkHandler(Context context) {
        this.context = context;
        // Injection has to happen here, before any handle call, because handle reads credentials
        // and realmFactory.
        ApplicationGraphUtils.inject(context, this);
    }

    private void handle(Uri url, IntentHandler.Performer performer) throws ActivityNotFoundException {
        try {
            Uri baseUrl = BeekeeperUrls.getBaseUrl(credentials.getDomainName());

            // Non-internal URLs make parse throw InvalidInternalUrlException, which the catch
            // below turns into a plain view intent; an ActivityNotFoundException from either path
            // propagates to the static handle.
            InternalUrl internalUrl = InternalUrlFactory.parse(url, baseUrl, getStreamIds());
            internalUrl.execute(context, performer);

        } catch (InvalidInternalUrlException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, url));
        }
    }

    /**
     * Maps each stored Stream's path to its id; when two streams share a path, the later one
     * overwrites the earlier. If the factory is not valid, the map stays empty and parsing
     * proceeds without stream lookups.
     */
    private Map<String, Integer> getStreamIds() {
        Map<String, Integer> streamIds = new HashMap<>();

        if (realmFactory.isValid()) {
            Realm realm = realmFactory.getInstance();
            List<Stream> streams = realm.where(Stream.class).findAll();
            for(Stream stream: streams) {
                streamIds.put(stream.getPath(), stream.getId());
            }
            // The ids are copied into the map as Integers before the Realm is closed, so the
            // returned map stays usable after close.
            realm.close();
        }

        return streamIds;
    }

    public static void handle(Context context, Uri url, IntentHandler.Performer performer) {
        try {
            new LinkHandler(context).handle(url, performer);

        } catch (ActivityNotFoundException e) {
            if (context instanceof Activity) {
                ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                // The snackbar is anchored to the first child of the activity's content frame.
                View baseView = root.getChildAt(0);

                SnackbarUtil.show(baseView, R.string.error_no_application_for_link);
            }
        }
    }

    /**
     * A null performer is passed through to the internal URL's execute.
     */
    public static void handle(Context context, Uri url) {
        handle(context, url, null);
    }

    public static void handle(Context context, String path) {
        handle(context, Uri.parse(path));
    }
}
