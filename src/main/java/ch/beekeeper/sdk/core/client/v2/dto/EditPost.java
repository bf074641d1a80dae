/*
 * Reuses the fields of CreatePost for an edit body, always passing null for poll options and uuid.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

import ch.beekeeper.sdk.core.model.Medium;

import java.util.List;

public class EditPost extends CreatePost {

    public EditPost(String title, String text, List<String> labels, List<Medium> media) {
        super(title, text, labels, media, null, null);
    }

}
