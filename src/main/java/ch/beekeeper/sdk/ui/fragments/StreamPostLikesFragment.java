/*
 * Lists the profiles who liked one post. The Builder stores the post id in the arguments bundle.
 * createController builds a PostLikesProfileController and keeps it in a field, and createItems
 * reads the id back and asks that controller for the likes list.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.os.Bundle;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.PostLikesProfileController;

public class StreamPostLikesFragment extends BaseProfilesFragment {

  private static final String ARG_POST_ID = "ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment.post_id";

  private PostLikesProfileController controller;

  @Override
  protected AbstractController createController() {
    controller = new PostLikesProfileController(getContext());
    return controller;
  }

  @Override
  protected ListData<Profile> createItems() {
    // Depends on createController having run first, since controller is null until then. A missing
    // argument makes getInt return 0.
    int postId = getArguments().getInt(ARG_POST_ID);
    return controller.getPostLikes(postId);
  }

  public static class Builder implements FragmentBuilder<StreamPostLikesFragment> {

    private final Bundle arguments = new Bundle();

    public Builder(int postId) {
      arguments.putInt(ARG_POST_ID, postId);
    }

    @Override
    public StreamPostLikesFragment build() {
      StreamPostLikesFragment fragment = new StreamPostLikesFragment();
      fragment.setArguments(arguments);
      return fragment;
    }
  }
}
