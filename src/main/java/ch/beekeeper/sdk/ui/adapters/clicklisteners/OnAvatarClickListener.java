/*
 * Receives the clicked avatar's URL and the user string.
 */
package ch.beekeeper.sdk.ui.adapters.clicklisteners;

/**
 * Called when the avatar of a user is clicked in a list.
 */
public interface OnAvatarClickListener {
    void onAvatarClicked(String avatarUrl, String user);
}
