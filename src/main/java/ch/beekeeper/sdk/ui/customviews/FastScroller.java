package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.utils.ViewUtils;

/**
 * Scroll handle at the right edge of a list. Dragging it scrolls the list; while dragging, a bubble
 * next to it shows the text the adapter gives for the position reached (e.g. the initial letter).
 */
public class FastScroller extends FrameLayout {

    /**
     * Adapters that give the text shown in the bubble for a position.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int positionWithoutHeader);
    }

    /**
     * Adapters that can show their items grouped by initial letter; the bubble is shown when they
     * do.
     */
    public interface Alphabetical {
        void showAlphabet(boolean showAlphabet);

        boolean isAlphabetShown();
    }

    private final View handle;
    private final TextView bubble;
    private final GradientDrawable handleBackground = new GradientDrawable();
    private final GradientDrawable bubbleBackground = new GradientDrawable();

    private RecyclerView recyclerView;
    private boolean showBubble = true;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!dragging) {
                updateBubbleHandlePosition();
            }
        }
    };

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        int handleWidth = ViewUtils.dpToPx(getContext(), 8);
        int handleHeight = ViewUtils.dpToPx(getContext(), 48);
        int bubbleSize = ViewUtils.dpToPx(getContext(), 64);

        handleBackground.setCornerRadius(handleWidth / 2f);
        handle = new View(context);
        handle.setBackground(handleBackground);
        addView(handle, new LayoutParams(handleWidth, handleHeight, Gravity.RIGHT | Gravity.TOP));

        float radius = bubbleSize / 2f;
        // Round except for the corner pointing at the handle.
        bubbleBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bubble.setBackground(bubbleBackground);
        bubble.setVisibility(INVISIBLE);
        LayoutParams bubbleParams = new LayoutParams(bubbleSize, bubbleSize, Gravity.RIGHT | Gravity.TOP);
        bubbleParams.rightMargin = handleWidth + ViewUtils.dpToPx(getContext(), 4);
        addView(bubble, bubbleParams);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setBubbleColors(int bubbleColor, int textColor) {
        bubbleBackground.setColor(bubbleColor);
        bubble.setTextColor(textColor);
    }

    public void setHandleColor(int color) {
        handleBackground.setColor(color);
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    /**
     * Moves the handle (and the bubble) to where the list is scrolled to.
     */
    public void updateBubbleHandlePosition() {
        if (recyclerView == null) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float proportion = range > 0 ? offset / (float) range : 0f;
        setPosition(proportion * getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the handle's strip start a drag.
                if (event.getX() < handle.getLeft() - ViewUtils.dpToPx(getContext(), 16)) {
                    return super.onTouchEvent(event);
                }
                dragging = true;
                handle.setSelected(true);
                if (showBubble) {
                    bubble.setVisibility(VISIBLE);
                }
                // Falls through: the touch point is the first position.
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                setPosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                dragging = false;
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollListTo(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        float proportion = getHeight() > 0 ? Math.max(0f, Math.min(1f, y / getHeight())) : 0f;
        int position = Math.min(itemCount - 1, (int) (proportion * itemCount));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
        }
    }

    /**
     * Places the handle centred on y, kept inside this view; the bubble's corner points at the
     * handle's top.
     */
    private void setPosition(float y) {
        int height = getHeight();
        float handleY = Math.max(0, Math.min(height - handle.getHeight(), y - handle.getHeight() / 2f));
        handle.setY(handleY);
        float bubbleY = Math.max(0, Math.min(height - bubble.getHeight(), handleY - bubble.getHeight()));
        bubble.setY(bubbleY);
    }

}
