/*
 * Routes incoming Android intents to app actions: with an authenticated session it recognises
 * composer, push-notification, share and link intents, and without one it only recognises login
 * links. Most actions go to the Performer callback supplied by the host. Conversation and post
 * screen intents are built here and published through intentSource rather than started directly.
 * Link intents go to LinkHandler together with the same Performer. Credentials are field-injected
 * in the constructor and are read only when checking for login links.
 */
package ch.beekeeper.sdk.ui.utils.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.NotificationDataType;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.fragments.BaseFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment;
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment;
import ch.beekeeper.sdk.ui.utils.IntentUtils;
import ch.beekeeper.sdk.ui.utils.LinkHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IntentHandler {

    private final Context context;
    private final Performer performer;

    /**
     * Intents for conversation and post screens are published here instead of being started, which
     * leaves starting them to whoever observes this source.
     */
    private final EventSource<Intent> intentSource = new EventSource<>();

    /**
     * Set by the injection call in the constructor; isLoginLinkIntent reads it to recognise login
     * links.
     */
    @Inject BeekeeperCredentials credentials;

    public IntentHandler(final Context context, final Performer routerCallback) {
        this.context = context;
        this.performer = routerCallback;

        // Injection runs in the constructor, so credentials is filled before any handleIntent call
        // can read it.
        ApplicationGraphUtils.inject(context, this);
    }

    public EventSource<Intent> getIntentSource() {
        return intentSource;
    }

    /**
     * The checks run in order and the first match wins, so an intent that is both a share and
     * carries data takes only the share path. An authenticated intent that matches none of them
     * and has no data is ignored, as is any unauthenticated intent that isn't a login link.
     */
    public void handleIntent(final Intent intent, final boolean authenticatedSession) {
        if (authenticatedSession) {
            if (IntentUtils.isComposerIntent(intent)) {
                handleComposerIntent(intent);
            } else if (IntentUtils.isPushNotificationIntent(intent)) {
                handleNotificationIntent(intent);
            } else if (IntentUtils.isShareIntent(intent)) {
                handleShareIntent(intent);
            } else if (intent.getData() != null) {
                LinkHandler.handle(context, intent.getData(), performer);
            }
        } else {
            if (IntentUtils.isLoginLinkIntent(intent, credentials)) {
                handleLoginLinkIntent(intent);
            }
        }
    }

    private void handleComposerIntent(final Intent intent) {
        // Zero doubles as "extra absent". Without a non-zero stream id nothing opens, while a
        // missing post id is passed on as 0: stream 5 with no post id gives openComposer(5, 0).
        final int defaultValue = 0;

        final int streamId = intent.getIntExtra("ch.beekeeper.app.stream_id", defaultValue);

        if (streamId != defaultValue) {
            final int postId = intent.getIntExtra("ch.beekeeper.app.post_id", defaultValue);
            performer.openComposer(streamId, postId);
        }
    }

    private void handleNotificationIntent(final Intent intent) {
        // Types other than the handled cases match no branch of the switch and do nothing.
        NotificationDataType type = NotificationDataType.parse(intent.getStringExtra("data_type"));
        switch (type) {
            case CONVERSATION:
                handleConversationIntent(intent);
                break;
            case POST:
            case COMMENT:
                handlePostIntent(intent);
                break;
            case ZENDESK:
                handleZendeskIntent(intent);
                break;
        }
    }

    private void handleConversationIntent(final Intent intent) {
        // The tab switches even when the id is missing, so a notification without conversation_id
        // still lands on the conversations tab.
        performer.switchTab(ConversationsFragment.class.getName());

        final int defaultValue = 0;
        final int conversationId = intent.getIntExtra("conversation_id", defaultValue);
        if (conversationId != defaultValue) {
            final Intent newIntent = new ConversationActivity.IntentBuilder(context, conversationId).build();
            intentSource.notifyObservers(newIntent);
        }
    }

    private void handlePostIntent(final Intent intent) {
        // Post and comment notifications both switch to the notifications tab first, and a post id
        // of 0 stops there. Post 12 with comment 34 publishes an intent for post 12 with comment
        // 34 set; with no comment id only the post is set.
        performer.switchTab(NotificationsFragment.class.getName());

        final int defaultValue = 0;
        final int postId = intent.getIntExtra("post_id", defaultValue);

        if(postId != defaultValue) {
            final StreamPostActivity.IntentBuilder builder = new StreamPostActivity.IntentBuilder(context, postId);
            final int commentId = intent.getIntExtra("comment_id", defaultValue);
            if (commentId != defaultValue) {
                builder.commentId(commentId);
            }

            intentSource.notifyObservers(builder.build());
        }
    }

    private void handleZendeskIntent(final Intent intent) {
        // If the extra is absent, null is passed on, which the @Nullable parameter of the
        // Performer method allows.
        final String ticketId = intent.getStringExtra("zendesk_ticket_id");
        performer.openZendesk(ticketId);
    }

    private void handleShareIntent(final Intent intent) {
        // Share intents that match neither target are dropped.
        if (IntentUtils.isShareToPostIntent(intent)) {
            handleShareIntent(intent, ShareType.POST);
        } else if (IntentUtils.isShareToConversationIntent(intent)) {
            handleShareIntent(intent, ShareType.CONVERSATION);
        }
    }

    private void handleShareIntent(final Intent intent, final ShareType shareType) {
        // Only text/plain with an EXTRA_TEXT extra takes the text path. Any other type, including
        // text/plain without the extra, is treated as one or more file URIs.
        if (intent.getType().equals("text/plain") && intent.hasExtra(Intent.EXTRA_TEXT)) {
            // intent data is text
            final String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);

            switch (shareType) {
                case POST:
                    performer.selectStreamAndCreatePostWith(extraText);
                    break;
                case CONVERSATION:
                    performer.selectConversationAndSend(extraText);
                    break;
            }


        } else {
            // intent data is attachment(s)
            ArrayList<Uri> fileUris;

            // ACTION_SEND carries a single URI, which is wrapped in a list so both share targets
            // receive the same List form. Any other action is read as a URI list from
            // EXTRA_STREAM.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // single attachment
                final Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                fileUris = new ArrayList<>();
                fileUris.add(fileUri);

            } else {
                // multiple attachments
                fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }

            switch (shareType) {
                case POST:
                    performer.selectStreamAndCreatePostWith(fileUris);
                    break;
                case CONVERSATION:
                    performer.selectConversationAndSend(fileUris);
                    break;
            }
        }
    }

    private void handleLoginLinkIntent(final Intent intent) {
        // The full link URI is handed over as a string; this runs only after isLoginLinkIntent has
        // accepted the intent.
        performer.setLoginUrl(intent.getData().toString());
    }

    /**
     * Callbacks the host implements to carry out routing; InternalUrl subclasses also receive it
     * and check it for null.
     */
    public interface Performer {
        void openComposer(int streamId, int postId);

        void openZendesk(@Nullable String ticketId);

        void selectStreamAndCreatePostWith(String shareText);

        void selectStreamAndCreatePostWith(List<Uri> fileUris);

        void selectConversationAndSend(String message);

        void selectConversationAndSend(List<Uri> fileUris);

        <T extends BaseFragment> T switchTab(String tag);

        void setLoginUrl(String url);
    }

    /**
     * Chooses which pair of Performer methods receives the shared text or files.
     */
    private enum ShareType {
        POST, CONVERSATION
    }

}
