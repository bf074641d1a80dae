/*
 * Parses /post/{postId} into an int id and opens that post's screen with forceUpdate set.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.StreamPostActivity;

import java.util.List;

public class PostUrl extends InternalUrl {
    public static final String PATH_PREFIX = "post";

    private final int postId;

    protected PostUrl(Uri uri) {
        super(uri);

        // format: '/post/{postId}'
        List<String> pathSegments = uri.getPathSegments();
        // Two segments are required: "/post/7" yields postId 7, while "/post" and
        // "/post/7/comments" throw.
        if (pathSegments.size() != 2
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }

        // A NumberFormatException from an id like "/post/x", or from a value beyond int range,
        // becomes InvalidInternalUrlException.
        try {
            this.postId = Integer.parseInt(pathSegments.get(1));
        } catch (NumberFormatException ex) {
            throw new InvalidInternalUrlException();
        }
    }

    /**
     * Any Performer is ignored; the post screen always starts from the given context.
     */
    @Override
    protected void execute(Context context) {
        context.startActivity(new StreamPostActivity.IntentBuilder(context, postId)
                .forceUpdate(true)
                .build());
    }
}
