package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.adapters.FlowLayoutAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the views of a FlowLayoutAdapter left to right, wrapping to a new line when a view does
 * not fit. A tail view (e.g. an input for the next item) follows the last item. In single-line
 * mode, items that do not fit on the line are left out and the adapter's abbreviation view is
 * shown after the last one that fits.
 */
public class FlowLayout extends ViewGroup {

    /**
     * A stretched tail view moves to a new line when less than this share of a line is left.
     */
    private static final float MIN_TAIL_SHARE = 1 / 3f;

    private FlowLayoutAdapter adapter;
    private Destroyable adapterSubscription;

    private final List<View> itemViews = new ArrayList<>();
    private View abbreviationView;
    protected View tailView;

    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean singleLine;
    private boolean stretchTailView;

    /**
     * Where the last measure pass placed each child; children not placed are laid out empty.
     */
    private final List<View> placedViews = new ArrayList<>();
    private final List<int[]> placedPositions = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(FlowLayoutAdapter adapter) {
        if (adapterSubscription != null) {
            adapterSubscription.destroy();
            adapterSubscription = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapterSubscription = adapter.getDataChangeSource().add(new EventSource.Observer<Void>() {
                @Override
                public void on(Void item) {
                    updateViews();
                }
            });
        }
        updateViews();
    }

    /**
     * @param horizontal space between two views of a line
     * @param vertical   space between two lines
     */
    public void setItemPadding(int horizontal, int vertical) {
        this.horizontalSpacing = horizontal;
        this.verticalSpacing = vertical;
        requestLayout();
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestLayout();
    }

    /**
     * A stretched tail view takes the rest of the line after the last item.
     */
    public void setStretchTailView(boolean stretchTailView) {
        this.stretchTailView = stretchTailView;
        requestLayout();
    }

    /**
     * Puts the view after the items, moving it here from where it was.
     */
    public void setTailView(View view) {
        if (tailView != null && tailView != view) {
            removeView(tailView);
        }
        tailView = view;
        if (view != null && view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
        requestLayout();
    }

    /**
     * Asks the adapter for a view per item, handing back the view shown at the same position for
     * reuse. Other children (the tail view) stay where they are, so e.g. an input keeps its focus.
     */
    private void updateViews() {
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View convertView = i < itemViews.size() ? itemViews.get(i) : null;
            View view = adapter.getItemView(convertView, this, i);
            if (view != convertView) {
                if (convertView != null) {
                    removeView(convertView);
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                addView(view, i);
                if (i < itemViews.size()) {
                    itemViews.set(i, view);
                } else {
                    itemViews.add(view);
                }
            }
        }
        while (itemViews.size() > count) {
            removeView(itemViews.remove(itemViews.size() - 1));
        }
        if (abbreviationView != null) {
            removeView(abbreviationView);
        }
        abbreviationView = adapter != null ? adapter.getAbbreviationView(this) : null;
        if (abbreviationView != null) {
            addView(abbreviationView, count);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
        int lineStart = getPaddingLeft();
        int lineEnd = unbounded ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int lineWidth = Math.max(0, lineEnd - lineStart);
        int childWidthSpec = unbounded
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        placedViews.clear();
        placedPositions.clear();

        Line line = new Line(lineStart, getPaddingTop());
        boolean overflow = false;
        for (View child : itemViews) {
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (!line.fits(child.getMeasuredWidth(), lineEnd)) {
                if (singleLine) {
                    overflow = true;
                    break;
                }
                line.wrap(lineStart);
            }
            line.place(child);
        }

        if (singleLine) {
            if (overflow && abbreviationView != null && abbreviationView.getVisibility() != GONE) {
                abbreviationView.measure(childWidthSpec, childHeightSpec);
                // Drops items from the end of the line until the abbreviation fits after them.
                while (!placedViews.isEmpty() && !line.fits(abbreviationView.getMeasuredWidth(), lineEnd)) {
                    line.unplaceLast(lineStart);
                }
                line.place(abbreviationView);
            }
        } else if (tailView != null && tailView.getVisibility() != GONE) {
            if (stretchTailView && !unbounded) {
                // Takes the rest of the line, or a whole new line when little is left.
                int remaining = line.remaining(lineEnd);
                if (remaining < lineWidth * MIN_TAIL_SHARE) {
                    line.wrap(lineStart);
                    remaining = lineWidth;
                }
                tailView.measure(MeasureSpec.makeMeasureSpec(remaining, MeasureSpec.EXACTLY), childHeightSpec);
            } else {
                tailView.measure(childWidthSpec, childHeightSpec);
                if (!line.fits(tailView.getMeasuredWidth(), lineEnd)) {
                    line.wrap(lineStart);
                }
            }
            line.place(tailView);
        }

        int contentWidth = line.maxRight + getPaddingRight();
        int measuredWidth;
        if (widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && line.wrapped)) {
            // Wrapped lines use the whole width.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measuredWidth = resolveSize(contentWidth, widthMeasureSpec);
        }
        int contentHeight = line.top + line.height + getPaddingBottom();
        setMeasuredDimension(measuredWidth, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = placedViews.indexOf(child);
            if (index >= 0) {
                int[] position = placedPositions.get(index);
                child.layout(position[0], position[1], position[0] + child.getMeasuredWidth(), position[1] + child.getMeasuredHeight());
            } else {
                // Left out: laid out empty, so nothing of it is drawn or touchable.
                child.layout(0, 0, 0, 0);
            }
        }
    }

    /**
     * The line being filled during a measure pass.
     */
    private class Line {
        int x;
        int top;
        int height;
        int maxRight;
        boolean wrapped;
        boolean empty = true;

        Line(int lineStart, int top) {
            this.x = lineStart;
            this.top = top;
            this.maxRight = lineStart;
        }

        private int nextLeft() {
            return empty ? x : x + horizontalSpacing;
        }

        boolean fits(int width, int lineEnd) {
            return empty || nextLeft() + width <= lineEnd;
        }

        int remaining(int lineEnd) {
            return Math.max(0, lineEnd - nextLeft());
        }

        void wrap(int lineStart) {
            if (!empty) {
                top += height + verticalSpacing;
            }
            x = lineStart;
            height = 0;
            empty = true;
            wrapped = true;
        }

        void place(View child) {
            int left = nextLeft();
            placedViews.add(child);
            placedPositions.add(new int[]{left, top});
            x = left + child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
            maxRight = Math.max(maxRight, x);
            empty = false;
        }

        /**
         * Only for single-line mode, where all placed views share this line.
         */
        void unplaceLast(int lineStart) {
            placedViews.remove(placedViews.size() - 1);
            placedPositions.remove(placedPositions.size() - 1);
            x = lineStart;
            height = 0;
            maxRight = lineStart;
            empty = true;
            for (int i = 0; i < placedViews.size(); i++) {
                View view = placedViews.get(i);
                x = placedPositions.get(i)[0] + view.getMeasuredWidth();
                height = Math.max(height, view.getMeasuredHeight());
                maxRight = Math.max(maxRight, x);
                empty = false;
            }
        }
    }
}
