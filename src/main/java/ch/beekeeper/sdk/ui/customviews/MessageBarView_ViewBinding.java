/*
 * Butter Knife view binding for MessageBarView: the constructor looks up each required view by id
 * in source and assigns it to the target's fields, casting where a specific widget type is needed.
 * unbind nulls those fields and drops the target reference, so a second unbind throws
 * IllegalStateException.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class MessageBarView_ViewBinding<T extends MessageBarView> implements Unbinder {
  protected T target;

  public MessageBarView_ViewBinding(T target, Finder finder, Object source) {
    // Kept so unbind can later clear the same target's fields.
    this.target = target;

    // Each lookup is required; ids come from ch.beekeeper.sdk.ui.R.
    target.messageInputContainer = finder.findRequiredView(source, R.id.message_input_container, "field 'messageInputContainer'");
    target.photoButton = finder.findRequiredViewAsType(source, R.id.beekeeper_messages_addphoto_button, "field 'photoButton'", ImageView.class);
    target.messageInput = finder.findRequiredViewAsType(source, R.id.beekeeper_messages_addmessage, "field 'messageInput'", EditText.class);
    target.sendButton = finder.findRequiredViewAsType(source, R.id.beekeeper_messages_addmessage_button, "field 'sendButton'", ImageButton.class);
    target.inputOptionsViewContainer = finder.findRequiredViewAsType(source, R.id.input_options_view_container, "field 'inputOptionsViewContainer'", FrameLayout.class);
    target.progressSpinner = finder.findRequiredView(source, R.id.input_options_progress, "field 'progressSpinner'");
    target.progressBar = finder.findRequiredViewAsType(source, R.id.conversation_progress, "field 'progressBar'", ConversationProgressView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageInputContainer = null;
    target.photoButton = null;
    target.messageInput = null;
    target.sendButton = null;
    target.inputOptionsViewContainer = null;
    target.progressSpinner = null;
    target.progressBar = null;

    // Dropping the target marks this binding as cleared.
    this.target = null;
  }
}
