/*
 * Handles the exact path /messages by showing the conversations tab. With a Performer it switches
 * tabs in place. Without one it starts HomeActivity in a fresh task carrying this URI and finishes
 * the calling activity if the context is one.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

import java.util.List;

public class ConversationsUrl extends InternalUrl {
    public static final String PATH_PREFIX = "messages";

    protected ConversationsUrl(Uri uri) {
        super(uri);

        // format: '/messages'
        List<String> pathSegments = uri.getPathSegments();
        // Only a single "messages" segment is accepted, so "/messages/1" throws.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    @Override
    public void execute(Context context, IntentHandler.Performer performer) {
        if (performer != null) {
            performer.switchTab(ConversationsFragment.class.getName());
        } else {
            // These flags clear the existing task and start HomeActivity as the root of a new one,
            // and the URI is passed along as the intent's data.
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
            // Finishing applies only to Activity contexts; other contexts have no screen to close.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
