/*
 * Shows profiles with an alphabet index and a search, leaving out the current user. Tapping a
 * profile sets an OK result carrying its profile string and finishes.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;

public class UsersShareFragment extends BaseProfilesFragment {

  @Override
  protected void setupAdapter() {
    adapter.showAlphabet(true);
  }

  @Override
  protected void setupClickListeners() {
    adapter.setOnItemClickListener(new OnItemClickListener<Profile>() {
      @Override
      public void onItemClicked(Profile profile) {
        selectProfileAndClose(profile.getProfile());
      }
    });
  }

  private void selectProfileAndClose(String profile) {
    Intent intent = new Intent();
    // The result carries the String from getProfile, not the Profile object, under this extra key,
    // which the receiving side must use to read it.
    intent.putExtra("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile", profile);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected boolean isCurrentUserExcluded() {
    return true;
  }

  @Override
  protected boolean isSearchable() {
    return true;
  }

  public static UsersShareFragment newInstance() {
    return new UsersShareFragment();
  }

}
