/*
 * Handles links of the form /message/{conversationId}: the constructor checks the shape and parses
 * the id, and execute opens that conversation's screen. When a Performer is present, execute first
 * switches to the conversations tab.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

import java.util.List;

public class ConversationUrl extends InternalUrl {
    public static final String PATH_PREFIX = "message";

    private final int conversationId;

    protected ConversationUrl(Uri uri) {
        super(uri);

        // format: '/message/{conversationId}'
        List<String> pathSegments = uri.getPathSegments();
        // Exactly two segments are needed, with "message" first: "/message/42" passes, while
        // "/message" and "/message/42/x" throw.
        if (pathSegments.size() != 2
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }

        // A non-numeric or out-of-int-range id, as in "/message/abc", becomes
        // InvalidInternalUrlException, so callers see a single failure type.
        try {
            this.conversationId = Integer.parseInt(pathSegments.get(1));
        } catch (NumberFormatException ex) {
            throw new InvalidInternalUrlException();
        }
    }

    @Override
    public void execute(Context context, IntentHandler.Performer performer) {
        if (performer != null) {
            performer.switchTab(ConversationsFragment.class.getName());
        }
        // The conversation screen starts even when the performer is null; in that case only the
        // tab switch is skipped.
        Intent intent = getIntent(context);
        context.startActivity(intent);
    }

    private Intent getIntent(Context context) {
        return new ConversationActivity.IntentBuilder(context, conversationId).build();
    }
}
