/*
 * Looks up every view of a conversation row when it is built and stores each one in the matching
 * field of the holder; unbind sets all of those fields back to null. Each lookup is required, so a
 * layout without one of these ids fails at once, and the quoted field name shows up in that error.
 * After the first unbind, target is null, so a second call throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.AvatarView;

public class ConversationAdapter$ViewHolder_ViewBinding<T extends ConversationAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public ConversationAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // avatar, avatarMutedOverlay, name, snippet, time and typeIcon are fetched with their
        // concrete types; avatarSelectedOverlay and badge stay plain Views.
        target.avatar = finder.findRequiredViewAsType(source, R.id.beekeeper_conversation_avatar, "field 'avatar'", AvatarView.class);
        target.avatarSelectedOverlay = finder.findRequiredView(source, R.id.avatar_selected_overlay, "field 'avatarSelectedOverlay'");
        target.avatarMutedOverlay = finder.findRequiredViewAsType(source, R.id.avatar_muted_overlay, "field 'avatarMutedOverlay'", ImageView.class);
        target.name = finder.findRequiredViewAsType(source, R.id.beekeeper_conversation_title, "field 'name'", TextView.class);
        target.snippet = finder.findRequiredViewAsType(source, R.id.beekeeper_conversation_snippet, "field 'snippet'", TextView.class);
        target.time = finder.findRequiredViewAsType(source, R.id.beekeeper_conversation_time, "field 'time'", TextView.class);
        target.badge = finder.findRequiredView(source, R.id.beekeeper_conversation_unread_badge, "field 'badge'");
        target.typeIcon = finder.findRequiredViewAsType(source, R.id.conversation_type_icon, "field 'typeIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.avatar = null;
        target.avatarSelectedOverlay = null;
        target.avatarMutedOverlay = null;
        target.name = null;
        target.snippet = null;
        target.time = null;
        target.badge = null;
        target.typeIcon = null;

        this.target = null;
    }
}
