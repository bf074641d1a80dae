/*
 * Receives the clicked post, the index of the image it showed and whether commenting should start.
 */
package ch.beekeeper.sdk.ui.adapters.clicklisteners;

import ch.beekeeper.sdk.core.model.Post;

/**
 * Called when a post is clicked, with the index of the image it showed and whether the click
 * means to start commenting.
 */
public interface OnPostClickListener {
    void onPostClicked(Post post, int currentImage, boolean startCommenting);
}
