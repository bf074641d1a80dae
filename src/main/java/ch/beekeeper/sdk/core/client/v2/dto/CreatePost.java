/*
 * Holds the request body for creating a post, with optional media, poll options and a uuid; it has
 * no getters.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.PollOption;

import java.util.List;

public class CreatePost {

    private final String title;
    private final String text;
    private final List<String> labels;
    private final List<Medium> media;
    private final List<PollOption> options;
    private final String uuid;

    public CreatePost(String title, String text, List<String> labels, List<Medium> media, List<PollOption> options, String uuid) {
        this.title = title;
        this.text = text;
        // The lists are stored by reference and not copied, so changing them before serialization
        // changes what is sent.
        this.labels = labels;
        this.media = media;
        this.options = options;
        this.uuid = uuid;
    }

}
