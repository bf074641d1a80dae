/*
 * Lists streams to pick from as rows built in code: a cover image, the name and an unread badge.
 * Rows come from the ListDataAdapter base, with stable ids taken from the stream ids. The current
 * stream id is kept in the adapter, and every bound row compares its stream against it to choose
 * the background. Clicking a row passes its bound stream to the listener.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.customviews.GlideImageView;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import com.bumptech.glide.RequestManager;

/**
 * Streams to pick from: cover image, name and, when badges are shown, the number of unread posts.
 * The current stream is marked.
 */
public class StreamSelectionAdapter extends ListDataAdapter<Stream> {

    private final Context context;
    private final RequestManager glide;
    /**
     * Fixed at construction; when false, the badge is always hidden.
     */
    private final boolean showBadges;
    /**
     * Stays 0 until setCurrentStream is called, so until then only a stream whose id is 0 would be
     * marked.
     */
    private int currentStreamId;
    private OnItemClickListener<Stream> onStreamSelectedListener;

    public StreamSelectionAdapter(Context context, RequestManager glide, boolean showBadges) {
        this.context = context;
        this.glide = glide;
        this.showBadges = showBadges;
        setHasStableIds(true);
    }

    public void setCurrentStream(int streamId) {
        this.currentStreamId = streamId;
        // Refreshes every row, because both the old and the new current row change background.
        notifyDataSetChanged();
    }

    public void setOnStreamSelectedListener(OnItemClickListener<Stream> onStreamSelectedListener) {
        this.onStreamSelectedListener = onStreamSelectedListener;
    }

    @Override
    protected long getItemIdAt(int position) {
        // Ids are the stream ids, which keeps row identity steady when the list changes.
        return getItemAt(position).getId();
    }

    @Override
    protected RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The parent is ignored; the views are built from the adapter's context.
        return new ViewHolder();
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setStream(getItemAt(position));
    }

    /**
     * Inner class, so it reads the adapter's fields, including currentStreamId at bind time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final GlideImageView cover;
        private final TextView name;
        private final TextView badge;
        /**
         * Null until the first bind; the click handler checks for this.
         */
        private Stream stream;

        ViewHolder() {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
            row.setPadding(padding, padding, padding, padding);

            cover = new GlideImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Cover fixed at 40dp square and cropped to fill it.
            row.addView(cover, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 40), ViewUtils.dpToPx(context, 40)));

            name = new TextView(context);
            name.setPadding(padding, 0, padding, 0);
            name.setTextColor(context.getResources().getColor(R.color.list_primary_text));
            // Width 0 with weight 1 makes the name take the width between the cover and the badge.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            badge = new TextView(context);
            badge.setGravity(Gravity.CENTER);
            // The minimum width keeps short counts from making a narrow badge.
            badge.setMinWidth(ViewUtils.dpToPx(context, 24));
            badge.setPadding(ViewUtils.dpToPx(context, 6), ViewUtils.dpToPx(context, 2), ViewUtils.dpToPx(context, 6), ViewUtils.dpToPx(context, 2));
            badge.setTextColor(context.getResources().getColor(R.color.cell_background));
            GradientDrawable badgeBackground = new GradientDrawable();
            // A 12dp corner radius rounds the badge ends.
            badgeBackground.setCornerRadius(ViewUtils.dpToPx(context, 12));
            badgeBackground.setColor(context.getResources().getColor(R.color.warning));
            badge.setBackground(badgeBackground);
            row.addView(badge);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks before the first bind, or when the bound stream reports
                    // itself invalid.
                    if (onStreamSelectedListener != null && stream != null && stream.isValid()) {
                        onStreamSelectedListener.onItemClicked(stream);
                    }
                }
            });
        }

        /**
         * Sets every view on each bind, because holders are reused for other streams.
         */
        void setStream(Stream stream) {
            this.stream = stream;
            name.setText(stream.getName());
            if (stream.hasCoverImage()) {
                cover.loadMedium(stream.getCoverImage(), glide);
            } else {
                // Without a cover, the image is cleared so a reused row does not keep the previous
                // stream's cover.
                cover.clear();
                cover.setImageDrawable(null);
            }
            // No self data counts as 0 unread.
            int unread = stream.getSelf() != null ? stream.getSelf().getUnread() : 0;
            // The badge shows only when badges are on and there are unread posts, e.g. 3 unread
            // shows "3" and 0 hides it.
            badge.setVisibility(showBadges && unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(unread));
            // Only the current stream gets the selection background.
            itemView.setBackgroundColor(context.getResources().getColor(
                    stream.getId() == currentStreamId ? R.color.selection_background : R.color.cell_background));
        }
    }
}
