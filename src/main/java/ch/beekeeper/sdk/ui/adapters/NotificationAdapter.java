/*
 * Shows notifications as rows built in code: an avatar, the text and the time, with unopened ones
 * on the selection background. Items come from the ListDataAdapter base through getItemAt, and
 * their ids come from the notification ids. Each holder keeps the notification it last bound, and
 * its click handlers pass that to the item or avatar listener. The listeners are read only when a
 * click happens, so they can be set or replaced after the rows exist.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.utils.DateUtils;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import com.bumptech.glide.RequestManager;

/**
 * The user's notifications: the avatar of who caused it, its text and time. Notifications not yet
 * opened are shown on the selection background.
 */
public class NotificationAdapter extends ListDataAdapter<Notification> {

    /**
     * Used both to build the row views and to resolve colours and dimensions.
     */
    private final Context context;
    private final RequestManager glide;
    /**
     * May stay null, and clicks are then ignored.
     */
    private OnItemClickListener<Notification> itemClickListener;
    private OnItemClickListener<Notification> avatarClickListener;

    public NotificationAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
        // Stable ids rely on getItemIdAt returning each notification's id.
        setHasStableIds(true);
    }

    public void setItemClickListener(OnItemClickListener<Notification> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAvatarClickListener(OnItemClickListener<Notification> avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    protected long getItemIdAt(int position) {
        // Assumes the position is a valid item position, which the base adapter ensures before
        // calling.
        return getItemAt(position).getId();
    }

    @Override
    protected RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The parent is ignored; the views are built from the adapter's context.
        return new ViewHolder();
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setNotification(getItemAt(position));
    }

    /**
     * Inner class, so it reads the adapter's context, glide and listeners directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final AvatarView avatar;
        private final TextView text;
        private final TextView time;
        /**
         * Null until the first bind; the click handlers check for this.
         */
        private Notification notification;

        ViewHolder() {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The same cell padding is used around the row and between the avatar and the texts.
            int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
            row.setPadding(padding, padding, padding, padding);

            avatar = new AvatarView(context, null);
            // Avatar fixed at 40dp square.
            row.addView(avatar, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 40), ViewUtils.dpToPx(context, 40)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            text = new TextView(context);
            text.setTextColor(context.getResources().getColor(R.color.list_primary_text));
            time = new TextView(context);
            time.setTextColor(context.getResources().getColor(R.color.list_secondary_text));
            texts.addView(text);
            texts.addView(time);
            // Width 0 with weight 1 makes the text column take all width left after the avatar.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click before the first bind, or when the bound notification
                    // reports itself invalid.
                    if (itemClickListener != null && notification != null && notification.isValid()) {
                        itemClickListener.onItemClicked(notification);
                    }
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guards as the row click, but calls the avatar listener.
                    if (avatarClickListener != null && notification != null && notification.isValid()) {
                        avatarClickListener.onItemClicked(notification);
                    }
                }
            });
        }

        /**
         * Sets every view on each bind, because holders are reused for other notifications.
         */
        void setNotification(Notification notification) {
            this.notification = notification;
            avatar.setAvatarUrl(notification.getAvatar(), glide);
            text.setText(notification.getText());
            time.setText(DateUtils.getFormattedTimestamp(notification.getCreated(), context));
            // Opened notifications use the normal cell background, and unopened ones use the
            // selection background.
            itemView.setBackgroundColor(context.getResources().getColor(
                    notification.isOpened() ? R.color.cell_background : R.color.selection_background));
        }
    }
}
