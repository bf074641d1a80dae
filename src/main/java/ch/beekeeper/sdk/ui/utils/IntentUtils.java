/*
 * Classifies incoming Android intents and builds the composer intent that HomeActivity receives.
 * The intents covered are push notifications, the composer, shares of media or text, shares aimed
 * at a post or conversation component, and tenant login links. Each check compares one of the
 * intent's action, MIME type, component class name or data URI against a constant declared here.
 * createComposerIntent sets the same action and extras that isComposerIntent and its receiver
 * read. The last two helpers query the package manager for activities matching an intent: one
 * tests whether any exist, the other grants each of them URI access.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.ui.activities.HomeActivity;

import java.util.List;

public class IntentUtils {

    public static final String ACTION_PUSH_NOTIFICATION = "ch.beekeeper.action.push_notification";
    public static final String ACTION_COMPOSER = "ch.beekeeper.action.composer";

    public static final String SHARE_TO_POST_COMPONENT = "ch.beekeeper.app.MainActivity.CreatePost";
    public static final String SHARE_TO_CONVERSATION_COMPONENT = "ch.beekeeper.app.MainActivity.SendToConversation";

    public static final String EXTRA_STREAM_ID = "ch.beekeeper.app.stream_id";
    public static final String EXTRA_POST_ID = "ch.beekeeper.app.post_id";

    public static final String PATH_RESET_PASSWORD = "reset-password";
    public static final String PATH_LOGIN = "login";

    public static boolean isPushNotificationIntent(Intent intent) {
        return ACTION_PUSH_NOTIFICATION.equals(intent.getAction());
    }

    public static boolean isComposerIntent(Intent intent) {
        return ACTION_COMPOSER.equals(intent.getAction());
    }

    /**
     * A null MIME type yields false, and only ACTION_SEND and ACTION_SEND_MULTIPLE can pass. A
     * single send accepts image, video or "text/plain", but a multiple send accepts only image and
     * video, so "text/plain" with ACTION_SEND_MULTIPLE returns false.
     */
    public static boolean isShareIntent(Intent intent) {
        String type = intent.getType();
        boolean supported = false;
        if (type != null) {
            String action = intent.getAction();
            switch (action) {
                case android.content.Intent.ACTION_SEND:
                    supported = type.startsWith("image/") || type.startsWith("video/") || type.equals("text/plain");
                    break;
                case android.content.Intent.ACTION_SEND_MULTIPLE:
                    supported = type.startsWith("image/") || type.startsWith("video/");
                    break;
            }
        }
        return supported;
    }

    /**
     * Tells share targets apart by the class name of the intent's component rather than by its
     * action. getComponent() must be non-null here, because its class name is read directly.
     */
    public static boolean isShareToPostIntent(Intent intent) {
        return SHARE_TO_POST_COMPONENT.equals(intent.getComponent().getClassName());
    }

    public static boolean isShareToConversationIntent(Intent intent) {
        return SHARE_TO_CONVERSATION_COMPONENT.equals(intent.getComponent().getClassName());
    }

    /*
     * Tests if the intent points to a quick login, login or password reset page of the tenant
     */
    public static boolean isLoginLinkIntent(Intent intent, BeekeeperCredentials credentials) {
        // The URI must first belong to the tenant of the given credentials; a quick-login URI then
        // matches whatever its path, and any other URI is judged by its path.
        boolean projectUrlIntent = false;
        Uri intentUri = intent.getData();
        if (BeekeeperUrls.isTenantUri(intentUri, credentials)) {
            if (BeekeeperUrls.isQuickLoginUri(intentUri)) {
                projectUrlIntent = true;
            } else {
                // Only a URI with exactly one path segment yields a slug. For example, ".../login"
                // gives "login" and matches, while ".../login/extra" gives "" and does not match.
                String slug = intentUri.getPathSegments().size() == 1 ? intentUri.getPathSegments().get(0) : "";

                if (slug.equals(PATH_RESET_PASSWORD)
                        || slug.equals(PATH_LOGIN)) {

                    projectUrlIntent = true;
                }
            }
        }

        return projectUrlIntent;
    }

    /**
     * The stream and post ids travel as int extras under EXTRA_STREAM_ID and EXTRA_POST_ID, so the
     * receiving side must read them as ints.
     */
    public static Intent createComposerIntent(Context context, int streamId, int postId) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(ACTION_COMPOSER);
        intent.putExtra(EXTRA_STREAM_ID, streamId);
        intent.putExtra(EXTRA_POST_ID, postId);

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and finishes the
        // activities above it, instead of stacking another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns true as soon as at least one activity resolves the intent; flags 0 applies no extra
     * match filtering.
     */
    public static boolean canIntentBeHandled(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, 0)
                .isEmpty();
    }

    /*
     * Grants permissions for the given uri and the given intent
     */
    public static void grantPermissionForUri(Context context, Uri uri, Intent intent) {
        // Grants read and write access to the package of every activity that resolves the intent,
        // so whichever of them ends up handling it can open the URI; with no resolving activity,
        // nothing is granted.
        final List<ResolveInfo> resInfoList = context.getPackageManager().
                queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resInfoList) {
            final String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
