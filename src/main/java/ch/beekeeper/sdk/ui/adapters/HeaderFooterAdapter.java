/*
 * Adds an optional header view before a subclass's items and an optional footer view after them,
 * in one RecyclerView adapter. Every RecyclerView callback first checks for the header or footer
 * position. Any other adapter position has the header count subtracted and is passed to the
 * item-position methods that subclasses implement. The header and footer each get a reserved view
 * type and id, and are shown inside plain FrameLayout holders. Setting either view refreshes the
 * whole list, because it shifts every position after it.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * RecyclerView adapter with an optional header view before the items and an optional footer view
 * after them. Subclasses deal in item positions, which do not count the header.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types at the bottom of the int range. A subclass must never return these from
     * getItemItemViewType, or onCreateViewHolder would build an empty container for that item.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * Ids for the header and footer when stable ids are on, so subclass item ids must avoid these
     * two values.
     */
    private static final long ID_HEADER = Long.MIN_VALUE;
    private static final long ID_FOOTER = Long.MIN_VALUE + 1;

    private View headerView;
    private View footerView;

    /**
     * Called only for item view types, never for the header or footer types.
     */
    protected abstract RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Receives an item position, already shifted past the header.
     */
    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract T getItemAt(int position);

    /**
     * Counts the subclass's items only; the header and footer are added in getItemCount.
     */
    protected abstract int getCount();

    /**
     * Defaults every item to type 0, which cannot clash with the reserved types.
     */
    protected int getItemItemViewType(int position) {
        return 0;
    }

    /**
     * Only read when stable ids are enabled; the default gives items no id.
     */
    protected long getItemIdAt(int position) {
        return RecyclerView.NO_ID;
    }

    /**
     * Hook for item holders only; header and footer holders are cleared in onViewRecycled instead.
     */
    public void onItemViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * The item at an adapter position, or null where the position holds the header or footer.
     */
    public T getItem(int adapterPosition) {
        // With a header, adapter position 1 becomes item 0, and position 0 becomes -1, so it
        // returns null.
        int position = adapterPosition - getHeaderCount();
        return position >= 0 && position < getCount() ? getItemAt(position) : null;
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private boolean isHeader(int adapterPosition) {
        return headerView != null && adapterPosition == 0;
    }

    private boolean isFooter(int adapterPosition) {
        // The footer sits right after the last item, e.g. a header and 3 items put it at adapter
        // position 4.
        return footerView != null && adapterPosition == getHeaderCount() + getCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int adapterPosition) {
        if (isHeader(adapterPosition)) {
            return TYPE_HEADER;
        } else if (isFooter(adapterPosition)) {
            return TYPE_FOOTER;
        }
        // The header is checked before the footer, so with no items the footer still gets its own
        // position after the header.
        return getItemItemViewType(adapterPosition - getHeaderCount());
    }

    @Override
    public long getItemId(int adapterPosition) {
        if (isHeader(adapterPosition)) {
            return ID_HEADER;
        } else if (isFooter(adapterPosition)) {
            return ID_FOOTER;
        }
        return getItemIdAt(adapterPosition - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer both start as an empty container; the real view is put in only
        // when bound.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ContainerViewHolder(container);
        }
        return getItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        if (isHeader(adapterPosition)) {
            ((ContainerViewHolder) holder).show(headerView);
        } else if (isFooter(adapterPosition)) {
            ((ContainerViewHolder) holder).show(footerView);
        } else {
            // Item positions here always lie in 0..getCount()-1.
            onBindItemViewHolder(holder, adapterPosition - getHeaderCount());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing releases the header or footer view, so it is not held by a container sitting in
        // the recycled pool.
        if (holder instanceof ContainerViewHolder) {
            ((ContainerViewHolder) holder).clear();
        } else {
            onItemViewRecycled(holder);
        }
    }

    /**
     * Holds the header or footer view in a container, so the same view can move between holders.
     */
    private static class ContainerViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout container;

        ContainerViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }

        void show(View view) {
            // Already shown here, so the view is not detached and re-added.
            if (view.getParent() == container) {
                return;
            }
            // Drops whatever the container held before.
            container.removeAllViews();
            // A View can have only one parent, and addView throws if it is still attached to
            // another holder's container.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }

        void clear() {
            // Leaves the container empty until the next show.
            container.removeAllViews();
        }
    }
}
