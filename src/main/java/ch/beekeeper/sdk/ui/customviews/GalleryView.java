/*
 * Shows the adapter's items as a horizontally paged strip: onMeasure creates or reuses one card
 * per item inside a single LinearLayout, and onLayout and every swipe snap the scroll position to
 * activeItem * itemWidth. onInterceptTouchEvent records the touch-down point. The release is
 * resolved in onTouchEvent or by the fling detector, and both paths go through scrollToActiveItem,
 * which moves at most one item and writes the new index back to the adapter. updateImages keeps
 * photos only on a small window of cards around the current one, tracked in hasImage. Paging moves
 * nothing until setItemWidth is called, since itemWidth starts at 0.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.ui.adapters.GalleryAdapter;

import java.util.HashSet;
import java.util.Iterator;

public class GalleryView extends HorizontalScrollView implements DataChangedListener {

    /**
     * The only direct child of this scroll view; it holds one card per adapter position, and
     * surplus cards are hidden rather than removed.
     */
    private LinearLayout container;

    /**
     * Index of the item snapped to; kept in step with the adapter's current item by onLayout and
     * scrollToActiveItem.
     */
    private int activeItem = 0;

    @Nullable
    private GalleryAdapter adapter;

    private static final int SWIPE_PAGE_ON_FACTOR = 10;
    /**
     * Release distance in pixels beyond which a drag pages: one tenth of itemWidth, set in
     * setItemWidth and 0 until then.
     */
    int minFactor;

    /**
     * Set during a move when this view cannot scroll further in the drag direction; while true,
     * onTouchEvent consumes nothing.
     */
    private boolean allowParentScrolling = false;

    /**
     * Detects fast swipes; its listener pages at once when horizontal speed exceeds
     * FLING_THRESHOLD.
     */
    private GestureDetectorCompat flingDetector;
    private static final int FLING_THRESHOLD = 3000; // pixels per second

    /**
     * Touch-down coordinates, not scroll offsets; each delta is measured against them for the
     * whole gesture.
     */
    private float prevScrollX = 0;
    private float prevScrollY;

    private int itemWidth = 0;

    /**
     * Positions whose cards currently carry a photo, so updateImages applies each photo once and
     * knows which cards to clear.
     */
    private HashSet<Integer> hasImage = new HashSet<>();

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clipping is off so cards in the side padding from setItemWidth stay drawn beside the
        // centred one.
        setClipChildren(false);
        setClipToPadding(false);
        container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(container);
        flingDetector = new GestureDetectorCompat(context, new GalleryGestureListener());
    }

    /**
     * A repeat of the current adapter is ignored. A new non-null adapter gets this view as its
     * change listener and supplies the starting index, and hasImage is emptied because its
     * positions refer to the old data.
     */
    public void setAdapter(@Nullable GalleryAdapter adapter) {
        if (this.adapter != adapter) {
            this.adapter = adapter;
            if (this.adapter != null) {
                adapter.registerDataChangedListener(this);
                activeItem = adapter.getCurrentItem();
                hasImage.clear();
            }
        }
    }

    /**
     * Brings the children in line with the adapter before the normal measure. With 5 cards and 3
     * items, cards 3 and 4 are cleared and hidden, and cards 0 to 2 are made visible and refilled;
     * only positions without a card get a new view appended.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null) {

            for (int i = adapter.getCount(); i < container.getChildCount(); i++) {
                adapter.clearView((MediumCardView) container.getChildAt(i));
                container.getChildAt(i).setVisibility(GONE);
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                View child = null;
                boolean reused = false;
                if (i < container.getChildCount()) {
                    child = container.getChildAt(i);
                    child.setVisibility(VISIBLE);
                    reused = true;
                }
                // child is null for a new position; for a reused card the returned view is not
                // added again, so the existing card stays in its slot.
                View view = adapter.getItemView((MediumCardView) child, container, i);
                if (!reused) {
                    container.addView(view);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * After every layout the adapter's current item is read back and scrolled to without
     * animation; with itemWidth 300 and item 2 the offset is 600.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(adapter != null) {
            activeItem = adapter.getCurrentItem();
        }
        scrollTo(activeItem * itemWidth, 0);
        updateImages(activeItem);
    }

    /**
     * The side padding centres one item: a measured width of 1080 and itemWidth 900 give 90 pixels
     * each side and a minFactor of 90. It reads getMeasuredWidth(), so the centring is only right
     * once this view has been measured.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        int padding = (getMeasuredWidth() - itemWidth) / 2;
        minFactor = itemWidth / SWIPE_PAGE_ON_FACTOR;
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * Emptying hasImage makes the next updateImages reapply photos; the requested layout rebuilds
     * the cards in onMeasure and calls updateImages from onLayout.
     */
    @Override
    public void dataChanged() {
        hasImage.clear();
        if (!isLayoutRequested()) {
            requestLayout();
        }
    }

    public int getImageCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * While allowParentScrolling is set, this returns false. Otherwise every event goes through
     * the fling detector first, and ACTION_UP never reaches the superclass, so the snap here
     * decides where the strip stops.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result;
        if (allowParentScrolling) {
            result = false;
        } else {
            boolean fling = flingDetector.onTouchEvent(event);

            int x = (int) event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP: {
                    // This is the total travel since touch-down. With minFactor 90, a finger
                    // moving 120 pixels left gives -120, which pages to the next item. After a
                    // fling has already paged, scrollToActiveItem(0) only re-snaps to that item.
                    float moveDelta = x - prevScrollX;
                    if (Math.abs(moveDelta) > minFactor && !fling) {
                        scrollToActiveItem(moveDelta);
                    } else {
                        scrollToActiveItem(0);
                    }
                    result = true;
                    break;
                }
                default:
                    result = super.onTouchEvent(event);
                    break;
            }
        }
        return result;
    }

    /**
     * A move counts as horizontal only when its x travel is non-zero and larger than its y travel.
     * For such a move this view stops intercepting and sets allowParentScrolling in three cases:
     * the content is no wider than the view, it is already at the right end while the finger moves
     * left, or it is at the left end while the finger moves right.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevScrollX = ev.getX();
                prevScrollY = ev.getY();
                allowParentScrolling = false;
                result = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDeltaX = ev.getX() - prevScrollX;
                float moveDeltaY = ev.getY() - prevScrollY;
                if (moveDeltaX != 0 && Math.abs(moveDeltaX) > Math.abs(moveDeltaY)) {
                    View child = getChildAt(0);
                    int widthDiff = child.getWidth() - getWidth();
                    if (widthDiff > 0) {
                        int x = getScrollX();
                        if ((moveDeltaX < 0 && x + getWidth() >= child.getWidth())
                                || (moveDeltaX > 0 && x <= 0)) {
                            // at the edge: let the parent take over the gesture
                            allowParentScrolling = true;
                            result = false;
                        } else {
                            allowParentScrolling = false;
                            result = super.onInterceptTouchEvent(ev);
                        }
                    } else {
                        allowParentScrolling = true;
                        result = false;
                    }
                } else {
                    result = super.onInterceptTouchEvent(ev);
                }
                break;
            default:
                result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    /**
     * A leftward fling has negative velocityX and so advances, like a leftward drag.
     */
    private class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result;
            if (Math.abs(velocityX) > FLING_THRESHOLD) {
                scrollToActiveItem(velocityX);
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * Steps at most one item against the sign of moveDelta, clamped to 0..count-1; a delta of 0
     * just re-snaps. With 5 items at index 4, a negative delta leaves it at 4. The index is
     * written to the adapter so the next onLayout, which reads it back, keeps the position.
     */
    private void scrollToActiveItem(float moveDelta) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (moveDelta < 0 && activeItem < count - 1) {
            activeItem++;
        }
        if (moveDelta > 0 && activeItem > 0) {
            activeItem--;
        }
        if(adapter != null) {
            adapter.setCurrentItem(activeItem);
        }
        smoothScrollTo(activeItem * itemWidth, 0);
        updateImages(activeItem);
    }

    /**
     * Photos stay on cards from one before to two after currentItem, clamped: item 5 of 10 covers
     * 4 to 7, item 0 covers 0 to 2. With no items the range is empty and every tracked position is
     * cleared.
     */
    private void updateImages(int currentItem) {
        if (adapter != null) {
            int fromPosition = Math.max(currentItem - 1, 0);
            int toPosition = Math.min(currentItem + 2, adapter.getCount() - 1);
            for (int i = fromPosition; i <= toPosition; i++) {
                if (!hasImage.contains(i)) {
                    adapter.applyPhotoToView((MediumCardView) container.getChildAt(i), i);
                    hasImage.add(i);
                }
            }

            // Entries are dropped through the iterator because hasImage is being walked at the
            // same time.
            Iterator<Integer> iterator = hasImage.iterator();
            while (iterator.hasNext()) {
                Integer index = iterator.next();
                if (index < fromPosition || index > toPosition) {
                    adapter.clearView((MediumCardView) container.getChildAt(index));
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Clears every card, hidden ones included, and forgets all positions so the next updateImages
     * applies photos again.
     */
    public void clearBitmaps() {
        if (adapter != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                adapter.clearView((MediumCardView) container.getChildAt(i));
            }
            hasImage.clear();
        }
    }
}
