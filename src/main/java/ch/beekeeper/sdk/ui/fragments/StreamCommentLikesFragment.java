/*
 * Lists the profiles that liked one comment, reading the comment id from the fragment arguments
 * and asking the likes controller for that list.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.os.Bundle;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController;

public class StreamCommentLikesFragment extends BaseProfilesFragment {
    /**
     * Builder and createItems must use this same key; the string itself is used as is.
     */
    private static final String ARG_COMMENT_ID = "ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment.comment_id";

    private CommentLikesProfileController controller;

    @Override
    protected AbstractController createController() {
        controller = new CommentLikesProfileController(getContext());
        return controller;
    }

    @Override
    protected ListData<Profile> createItems() {
        // getInt yields 0 when the argument is absent, so fragments not made by Builder ask for
        // comment 0.
        int commentId = getArguments().getInt(ARG_COMMENT_ID);
        return controller.getCommentLikes(commentId);
    }

    /**
     * Puts the comment id into the arguments Bundle given to each fragment it builds.
     */
    public static class Builder implements FragmentBuilder<StreamCommentLikesFragment> {
        private final Bundle arguments = new Bundle();

        public Builder(int commentId) {
            arguments.putInt(ARG_COMMENT_ID, commentId);
        }

        @Override
        public StreamCommentLikesFragment build() {
            StreamCommentLikesFragment fragment = new StreamCommentLikesFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
