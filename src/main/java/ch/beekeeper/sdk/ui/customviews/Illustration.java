/*
 * Inflates an icon, a title and a text, binds them with ButterKnife, and fills them from the src,
 * title and text XML attributes, or clears the texts when no attributes are given. Every touch
 * stops here, so taps do not pass through to views beneath it.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.utils.ArrayUtils;

public class Illustration extends FrameLayout {

    /**
     * Attributes read in init; each value's position is found with ArrayUtils.indexOf.
     */
    private static final int[] ATTRIBUTE_IDS = new int[] {
            android.R.attr.src,
            android.R.attr.text,
            android.R.attr.title
    };

    @BindView(R.id.illustration_icon) ImageView iconView;
    @BindView(R.id.illustration_title) TextView titleView;
    @BindView(R.id.illustration_text) TextView textView;

    public Illustration(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public Illustration(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Illustration(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ch.beekeeper.sdk.ui.R.layout.customview_illustration, this);
        // Binding must follow the inflate, since it finds the three views among the children just
        // added.
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, ATTRIBUTE_IDS);
                Drawable icon = a.getDrawable(ArrayUtils.indexOf(android.R.attr.src, ATTRIBUTE_IDS));
                // The icon is only set when one is given, because setIcon takes a non-null
                // drawable; otherwise the image view is left as inflated.
                if (icon != null) {
                    setIcon(icon);
                }
                setTitle(a.getText(ArrayUtils.indexOf(android.R.attr.title, ATTRIBUTE_IDS)));
                setText(a.getText(ArrayUtils.indexOf(android.R.attr.text, ATTRIBUTE_IDS)));
            } finally {
                if (a != null) {
                    // Recycled in finally so the TypedArray is returned even if a setter throws.
                    a.recycle();
                }
            }

        } else {
            // Without attributes both texts are cleared.
            setTitle(null);
            setText(null);
        }
    }

    /**
     * Consumes all touch events on the illustration.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setIcon(@NonNull Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setText(@Nullable CharSequence text) {
        textView.setText(text);
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }
}
