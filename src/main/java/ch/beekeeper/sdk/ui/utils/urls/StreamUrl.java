/*
 * Parses /stream/{streamPath} links, which may end in /labels/{labelName}, and opens them. A label
 * link whose stream path is a key in the supplied streamIds map opens a label-filtered stream
 * screen. Otherwise the stream is selected in the streams tab through the Performer, or, without
 * one, HomeActivity is restarted in a new task carrying this URI.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity;
import ch.beekeeper.sdk.ui.fragments.StreamsFragment;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

import java.util.List;
import java.util.Map;

public class StreamUrl extends InternalUrl {
    public static final String PATH_PREFIX = "stream";
    private static final String PATH_LABELS = "labels";

    /**
     * Maps stream path segments to numeric stream ids; it is read only when a label is present.
     */
    private final Map<String, Integer> streamIds;

    private final String streamPath;
    private final String labelName;

    protected StreamUrl(Uri uri, Map<String, Integer> streamIds) {
        super(uri);

        List<String> pathSegments = uri.getPathSegments();

        // At least two segments are needed; unlike the other link classes, extra segments are not
        // rejected.
        if (pathSegments.size() < 2 || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }

        streamPath = pathSegments.get(1);
        // A label is taken only from exactly four segments with "labels" third:
        // "/stream/news/labels/urgent" gives streamPath "news" and labelName "urgent", while
        // "/stream/news/foo/urgent" and "/stream/news/labels" leave labelName null.
        labelName = pathSegments.size() == 4 && pathSegments.get(2).equals(PATH_LABELS)
                ? pathSegments.get(3)
                : null;
        this.streamIds = streamIds;
    }

    @Override
    public void execute(Context context, IntentHandler.Performer performer) {
        // A label whose stream path is missing from the map falls through to the tab or home
        // branches, which use only streamPath.
        if (labelName != null && streamIds.containsKey(streamPath)) {
            final int streamId = streamIds.get(streamPath);
            final Intent intent = new StreamFilteredByLabelActivity.IntentBuilder(context, streamId, labelName).build();
            context.startActivity(intent);

        } else if (performer != null) {
            // switchTab's generic return type is inferred as StreamsFragment here, so the
            // Performer must return that fragment for this tag.
            final StreamsFragment streamsFragment = performer.switchTab(StreamsFragment.class.getName());
            streamsFragment.selectStream(streamPath);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
