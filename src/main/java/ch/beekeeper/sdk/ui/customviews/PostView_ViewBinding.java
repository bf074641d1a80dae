/*
 * Links a PostView's fields to the views found by id in source, and clears them again. The
 * constructor assigns every field in one pass, casting where a specific type is needed, and wires
 * the translate button to onTranslateButtonClicked through a debouncing listener. unbind nulls
 * every field, removes that listener and drops the target, so a second unbind throws.
 * PostPreviewView_ViewBinding depends on this order when it extends the binding.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.support.v4.widget.Space;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class PostView_ViewBinding<T extends PostView> implements Unbinder {
  /**
   * Protected so the subclass binding can reach it; a null value after unbind marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Kept separately so unbind can still remove the click listener after the target's field has
   * been nulled.
   */
  private View translateButtonView;

  public PostView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredView throws when no view with this id exists; the string names the field in that
    // error.
    target.likeButton = finder.findRequiredView(source, R.id.stream_post_like_button, "field 'likeButton'");
    target.commentButton = finder.findRequiredView(source, R.id.stream_post_comment_button, "field 'commentButton'");
    target.stickyView = finder.findRequiredView(source, R.id.post_status_sticky, "field 'stickyView'");
    target.lockedView = finder.findRequiredView(source, R.id.post_status_locked, "field 'lockedView'");
    // The typed variant also casts, and fails with the field name if the view is of another class.
    target.actionIcon = finder.findRequiredViewAsType(source, R.id.stream_post_action_icon, "field 'actionIcon'", ImageView.class);
    target.facebookIcon = finder.findRequiredView(source, R.id.facebook_stream_post_icon, "field 'facebookIcon'");
    target.twitterIcon = finder.findRequiredView(source, R.id.twitter_stream_post_icon, "field 'twitterIcon'");
    target.displayName = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_display_name, "field 'displayName'", TextView.class);
    target.nameExtension = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_display_name_extension, "field 'nameExtension'", TextView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_title, "field 'title'", TextView.class);
    target.text = finder.findRequiredViewAsType(source, R.id.stream_post_text, "field 'text'", LinkifyTextView.class);
    target.likesStatus = finder.findRequiredView(source, R.id.beekeeper_stream_post_likes, "field 'likesStatus'");
    target.timeView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_time, "field 'timeView'", TextView.class);
    target.avatarView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_avatar, "field 'avatarView'", AvatarView.class);
    target.pollView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_options, "field 'pollView'", PollView.class);
    target.pollButton = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_poll_button, "field 'pollButton'", LoadingButton.class);
    target.labelView = finder.findRequiredViewAsType(source, R.id.stream_post_labels, "field 'labelView'", LabelsView.class);
    target.pollOverlay = finder.findRequiredView(source, R.id.beekeeper_stream_post_options_overlay, "field 'pollOverlay'");
    target.galleryView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_photos, "field 'galleryView'", GalleryView.class);
    target.gallerySpace = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_photos_space, "field 'gallerySpace'", Space.class);
    target.card = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post, "field 'card'", CardView.class);
    target.linkListView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_link_list, "field 'linkListView'", LinearLayout.class);
    target.fileListView = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_file_list, "field 'fileListView'", LinearLayout.class);
    target.likesStatusText = finder.findRequiredViewAsType(source, R.id.beekeeper_stream_post_likes_text, "field 'likesStatusText'", TextView.class);
    target.likeButtonLabel = finder.findRequiredViewAsType(source, R.id.stream_post_like_button_label, "field 'likeButtonLabel'", TextView.class);
    target.likeButtonIcon = finder.findRequiredViewAsType(source, R.id.stream_post_like_button_icon, "field 'likeButtonIcon'", ImageView.class);
    target.commentButtonLabel = finder.findRequiredViewAsType(source, R.id.stream_post_comment_button_label, "field 'commentButtonLabel'", TextView.class);
    target.commentButtonIcon = finder.findRequiredViewAsType(source, R.id.stream_post_comment_button_icon, "field 'commentButtonIcon'", ImageView.class);
    // One lookup serves both the field and the click handler, so the error message names both.
    View view = finder.findRequiredView(source, R.id.btn_translate, "field 'translateButton' and method 'onTranslateButtonClicked'");
    target.translateButton = finder.castView(view, R.id.btn_translate, "field 'translateButton'", TextView.class);
    translateButtonView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one is handled,
    // so a double tap calls onTranslateButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the constructor parameter captured by the listener, so the listener keeps the
        // PostView reachable until unbind removes it.
        target.onTranslateButtonClicked();
      }
    });
    target.translationContainer = finder.findRequiredView(source, R.id.post_translation_container, "field 'translationContainer'");
    target.translatedTitle = finder.findRequiredViewAsType(source, R.id.translated_post_title, "field 'translatedTitle'", TextView.class);
    target.translatedText = finder.findRequiredViewAsType(source, R.id.translated_post_text, "field 'translatedText'", LinkifyTextView.class);
    target.translationLoadingSpinner = finder.findRequiredView(source, R.id.translation_loading_spinner, "field 'translationLoadingSpinner'");
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields releases the views held by the target.
    target.likeButton = null;
    target.commentButton = null;
    target.stickyView = null;
    target.lockedView = null;
    target.actionIcon = null;
    target.facebookIcon = null;
    target.twitterIcon = null;
    target.displayName = null;
    target.nameExtension = null;
    target.title = null;
    target.text = null;
    target.likesStatus = null;
    target.timeView = null;
    target.avatarView = null;
    target.pollView = null;
    target.pollButton = null;
    target.labelView = null;
    target.pollOverlay = null;
    target.galleryView = null;
    target.gallerySpace = null;
    target.card = null;
    target.linkListView = null;
    target.fileListView = null;
    target.likesStatusText = null;
    target.likeButtonLabel = null;
    target.likeButtonIcon = null;
    target.commentButtonLabel = null;
    target.commentButtonIcon = null;
    target.translateButton = null;
    target.translationContainer = null;
    target.translatedTitle = null;
    target.translatedText = null;
    target.translationLoadingSpinner = null;

    // Removes the listener, which holds the target, so the button no longer keeps the PostView
    // alive.
    translateButtonView.setOnClickListener(null);
    translateButtonView = null;

    // Cleared last; the next unbind checks it at its start.
    this.target = null;
  }
}
