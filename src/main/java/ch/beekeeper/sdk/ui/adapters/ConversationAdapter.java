/*
 * RecyclerView adapter for the list of conversations. Each row shows the avatar, name, a snippet
 * on one line, the time, an unread badge and a survey or campaign icon. Click, avatar-click and
 * long-click callbacks are passed the bound Conversation. The adapter keeps a set of selected
 * conversations and a flag for showing unread badges; changing either one rebinds every row
 * through notifyDataSetChanged. The injected colors, the glide manager and the two background
 * colors are all read by ViewHolder.setConversation.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.utils.DateUtils;

import com.bumptech.glide.RequestManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class ConversationAdapter extends ListDataAdapter<Conversation> {

    private final RequestManager glide;
    @Inject
    BeekeeperColors colors;
    private final Context context;

    private final int defaultBackgroundColor;
    private final int selectedBackgroundColor;

    private OnItemClickListener<Conversation> onClickListener;
    private OnItemClickListener<Conversation> onAvatarClickListener;
    private OnItemClickListener<Conversation> onLongClickListener;

    private boolean showUnreadBadges = true;

    /**
     * Membership follows Conversation's equals and hashCode, because isConversationSelected checks
     * the same instance that setConversation binds.
     */
    private Set<Conversation> selectedConversations = new HashSet<>();


    public ConversationAdapter(Context context, RequestManager glide) {
        // Injection runs first so that colors is set before any row is bound.
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        this.glide = glide;
        // Stable ids come from getItemIdAt, which uses the conversation id, so rows keep their
        // identity when the list changes.
        setHasStableIds(true);

        // Both colors are looked up once here; getBackgroundColor chooses between them for each
        // row.
        defaultBackgroundColor = context.getResources().getColor(R.color.cell_background);
        selectedBackgroundColor = context.getResources().getColor(R.color.selection_background);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    protected long getItemIdAt(int position) {
        return getItemAt(position).getId();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        ViewHolder holder = (ViewHolder) itemHolder;
        Conversation conversation = getItemAt(position);
        holder.setConversation(conversation);
    }

    public void setOnConversationClickListener(OnItemClickListener<Conversation> onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnAvatarConversationClickListener(OnItemClickListener<Conversation> onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public void setOnConversationLongClickListener(OnItemClickListener<Conversation> onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void clearSelection() {
        selectedConversations.clear();
        notifyDataSetChanged();
    }

    public void setShowUnreadBadges(boolean showUnreadBadges) {
        this.showUnreadBadges = showUnreadBadges;
        notifyDataSetChanged();
    }

    /**
     * Adding a conversation that is already selected, or removing one that is not, changes nothing
     * in the set, but the whole list is still rebound.
     */
    public void setSelectedConversation(Conversation conversation, boolean selected) {
        if (selected) {
            selectedConversations.add(conversation);
        } else {
            selectedConversations.remove(conversation);
        }
        notifyDataSetChanged();
    }

    public boolean isConversationSelected(Conversation conversation) {
        return selectedConversations.contains(conversation);
    }

    /**
     * Returns the set itself rather than a copy, so later selection changes show through and
     * changes the caller makes reach the adapter.
     */
    public Collection<Conversation> getSelectedConversations() {
        return selectedConversations;
    }

    public int getSelectedConversationCount() {
        return selectedConversations.size();
    }

    /**
     * Inner class so it can read the adapter's listeners, colors, glide and selection directly;
     * conversation holds the item most recently bound.
     */
    class ViewHolder extends BaseViewHolder {
        @BindView(ch.beekeeper.cellpack.R.id.beekeeper_conversation_avatar)
        AvatarView avatar;
        @BindView(ch.beekeeper.cellpack.R.id.avatar_selected_overlay)
        View avatarSelectedOverlay;
        @BindView(ch.beekeeper.cellpack.R.id.avatar_muted_overlay)
        ImageView avatarMutedOverlay;
        @BindView(ch.beekeeper.cellpack.R.id.beekeeper_conversation_title)
        TextView name;
        @BindView(ch.beekeeper.cellpack.R.id.beekeeper_conversation_snippet)
        TextView snippet;
        @BindView(ch.beekeeper.cellpack.R.id.beekeeper_conversation_time)
        TextView time;
        @BindView(ch.beekeeper.cellpack.R.id.beekeeper_conversation_unread_badge)
        View badge;
        @BindView(ch.beekeeper.cellpack.R.id.conversation_type_icon)
        ImageView typeIcon;

        Conversation conversation;

        public ViewHolder(ViewGroup parent) {
            super(R.layout.conversation_item, parent);

            // Listeners read the conversation field when the click happens, not when they are
            // created, so a recycled holder reports whatever was bound last. Invalid conversations
            // are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null && conversation.isValid()) {
                        onClickListener.onItemClicked(conversation);
                    }
                }
            });

            // The avatar falls back to the plain click listener when no avatar listener is set.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversation.isValid()) {
                        if (onAvatarClickListener != null) {
                            onAvatarClickListener.onItemClicked(conversation);
                        } else if (onClickListener != null) {
                            onClickListener.onItemClicked(conversation);
                        }
                    }
                }
            });

            // Returns false when nothing handled the long click, so the view does not treat the
            // event as consumed; the same listener serves both the avatar and the whole row.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean longClickConsumed = false;
                    if (onLongClickListener != null && conversation.isValid()) {
                        onLongClickListener.onItemClicked(conversation);
                        longClickConsumed = true;
                    }
                    return longClickConsumed;
                }
            };

            avatar.setOnLongClickListener(longClickListener);
            itemView.setOnLongClickListener(longClickListener);
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
            avatar.setAvatarUrl(conversation.getAvatar(), glide);
            name.setText(conversation.getName());
            snippet.setText(StringFormatter.removeNewLines(conversation.getSnippet()));
            time.setText(DateUtils.getFormattedTimestamp(conversation.getModified(), context));

            // The badge and the darker snippet color appear only when badges are enabled and the
            // conversation is unread; otherwise the snippet uses the inactive color.
            badge.setVisibility(showUnreadBadges && conversation.isUnread() ? View.VISIBLE : View.GONE);
            snippet.setTextColor(context.getResources().getColor(showUnreadBadges && conversation.isUnread() ? R.color.default_text : R.color.default_text_inactive));

            // When a row is selected, the badge switches to its inactive drawable, the selected
            // overlay shows, and the muted overlay is hidden even for a muted conversation.
            boolean selected = isConversationSelected(conversation);
            badge.setBackgroundResource(selected ? R.drawable.new_message_badge_inactive : R.drawable.new_message_badge);
            avatarSelectedOverlay.setVisibility(selected ? View.VISIBLE : View.GONE);
            avatarMutedOverlay.setVisibility(!selected && conversation.isMuted() ? View.VISIBLE : View.GONE);

            itemView.setBackgroundColor(getBackgroundColor(selected));

            int iconRes = getIcon(conversation);
            // A result of 0 means neither a survey nor a campaign, so the icon is hidden.
            if (iconRes == 0) {
                typeIcon.setVisibility(View.GONE);
            } else {
                // Layer 0 of the icon's background is tinted with the link color and the glyph
                // with the link contrast color; this cast requires the background to be a
                // LayerDrawable.
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(iconRes);
                ((LayerDrawable) typeIcon.getBackground()).getDrawable(0).setColorFilter(colors.getLink(), PorterDuff.Mode.SRC_ATOP);
                typeIcon.getDrawable().setColorFilter(colors.getLinkContrast(), PorterDuff.Mode.SRC_ATOP);
            }
        }

        private int getBackgroundColor(boolean selected) {
            return selected ? selectedBackgroundColor : defaultBackgroundColor;
        }

        /**
         * A conversation that is both a survey and a campaign gets the survey icon.
         */
        private int getIcon(Conversation conversation) {
            return conversation.isSurvey() ? R.drawable.ic_equalizer_black_24dp :
                    (conversation.isCampaign() ? R.drawable.ic_campaign_24dp : 0);
        }
    }
}
