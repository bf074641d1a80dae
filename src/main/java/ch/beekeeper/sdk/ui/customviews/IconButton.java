/*
 * List-row button inflated from a layout, with an icon, a main text, an optional subtext and top
 * and bottom dividers. init reads the XML attributes, or applies defaults when none are given,
 * through the same public setters used at runtime. The icon is kept as a drawable and re-tinted
 * with iconColor whenever either changes. The Glide loaders instead put a transformed remote image
 * straight into the icon view.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.core.utils.ArrayUtils;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.IconFilter;
import ch.beekeeper.sdk.ui.utils.glide.RoundImageTransformation;
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Arrays;

public class IconButton extends LinearLayout {

    /**
     * Bit flags for setDividers, combined with |; DIVIDERS_TOP_AND_BOTTOM is 5, with both bits
     * set.
     */
    public static final int DIVIDERS_NONE = 0;
    public static final int DIVIDERS_BOTTOM = 1;
    public static final int DIVIDERS_TOP = 4;
    public static final int DIVIDERS_TOP_AND_BOTTOM = DIVIDERS_BOTTOM | DIVIDERS_TOP;

    /**
     * Attributes read in init. Each value's position is looked up with ArrayUtils.indexOf after
     * the sort, never assumed from this order.
     */
    private static final int[] ATTRIBUTE_IDS = new int[] {
            android.R.attr.src,
            android.R.attr.text,
            R.attr.bold,
            R.attr.mainTextColor,
            R.attr.iconColor,
            R.attr.dividers
    };

    static {
        // obtainStyledAttributes expects the ids in ascending order.
        Arrays.sort(ATTRIBUTE_IDS);
    }

    private TextView mainTextView;
    private ImageView iconView;
    private TextView subtextView;
    private View topDivider;
    private View bottomDivider;

    /**
     * Tint for the icon; 0 until init sets it.
     */
    private int iconColor;

    private Drawable icon;

    public IconButton(Context context) {
        super(context);
        init(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The layout is inflated and the child views found before any setter runs, since every setter
     * writes to them.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.customviews_icon_button, this);
        mainTextView = (TextView) findViewById(R.id.beekeeper_icon_button_main_text);
        iconView = (ImageView) findViewById(R.id.beekeeper_icon_button_icon);
        subtextView = (TextView) findViewById(R.id.beekeeper_icon_button_subtext);
        topDivider = findViewById(R.id.beekeeper_icon_button_top_divider);
        bottomDivider = findViewById(R.id.beekeeper_icon_button_bottom_divider);

        // Resource defaults, used when an attribute is missing or no attributes are given.
        int defaultMainTextColor = getContext().getResources().getColor(R.color.list_primary_text);
        int defaultSubtextColor = getContext().getResources().getColor(R.color.list_secondary_text);
        int defaultIconColor = getContext().getResources().getColor(R.color.list_secondary_text);

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, ATTRIBUTE_IDS);
                Drawable icon = a.getDrawable(ArrayUtils.indexOf(android.R.attr.src, ATTRIBUTE_IDS));
                if (icon != null) {
                    // The icon is tinted here with whatever iconColor holds; setIconColor below
                    // re-tints it with the real colour.
                    setIcon(icon);
                }
                setBold(a.getBoolean(ArrayUtils.indexOf(R.attr.bold, ATTRIBUTE_IDS), false));
                setMainText(a.getText(ArrayUtils.indexOf(android.R.attr.text, ATTRIBUTE_IDS)));
                setMainTextColor(a.getColor(ArrayUtils.indexOf(R.attr.mainTextColor, ATTRIBUTE_IDS), defaultMainTextColor));
                setIconColor(a.getColor(ArrayUtils.indexOf(R.attr.iconColor, ATTRIBUTE_IDS), defaultIconColor));
                // Without a dividers attribute only the bottom divider shows.
                setDividers(a.getInt(ArrayUtils.indexOf(R.attr.dividers, ATTRIBUTE_IDS), DIVIDERS_BOTTOM));
            } finally {
                if (a != null) {
                    // Recycling in finally returns the TypedArray even if a setter throws.
                    a.recycle();
                }
            }
        } else {
            setMainText(null);
            setMainTextColor(defaultMainTextColor);
            setIconColor(defaultIconColor);
            setDividers(DIVIDERS_BOTTOM);
        }
        // This runs after setMainTextColor, which also colours the subtext. The subtext stays
        // hidden until setSubtext is given text.
        setSubtextColor(defaultSubtextColor);
        setSubtext(null);
    }

    public void setMainText(CharSequence text) {
        mainTextView.setText(text);
    }

    public void setMainText(int textResource) {
        setMainText(getContext().getString(textResource));
    }

    /**
     * Null or empty text hides the subtext view instead of leaving an empty line.
     */
    public void setSubtext(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            subtextView.setVisibility(GONE);
        } else {
            subtextView.setText(text);
            subtextView.setVisibility(VISIBLE);
        }
    }

    public void setSubtext(int textResource) {
        setSubtext(getContext().getString(textResource));
    }

    public void setBold(boolean bold) {
        mainTextView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * The image goes into iconView directly, bypassing the icon field and its tint, so a later
     * setIcon or setIconColor call replaces it. The RESULT strategy caches the rounded output.
     */
    public void setRoundedIcon(String url, RequestManager glide) {
        glide.load(url).
                diskCacheStrategy(DiskCacheStrategy.RESULT).
                transform(new BitmapTransformation[] {new RoundImageTransformation(getContext())}).
                into(iconView);
    }

    /**
     * Works like setRoundedIcon, but with corners rounded by the icon_button_corner_radius
     * dimension.
     */
    public void setRoundedSquareIcon(String url, RequestManager glide) {
        glide.load(url).
                diskCacheStrategy(DiskCacheStrategy.RESULT).
                transform(new BitmapTransformation[] {new RoundedCornersTransformation(getContext(), getContext().getResources().getDimensionPixelSize(R.dimen.icon_button_corner_radius))}).
                into(iconView);
    }

    public void setIcon(int iconResource) {
        icon = getContext().getResources().getDrawable(iconResource);
        updateIcon();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        updateIcon();
    }

    /**
     * A null icon clears the image; otherwise the view shows the drawable IconFilter returns for
     * iconColor.
     */
    private void updateIcon() {
        if(icon != null) {
            Drawable tintedIcon = IconFilter.applyFilter(icon, iconColor);
            iconView.setImageDrawable(tintedIcon);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        updateIcon();
    }

    /**
     * This also colours the subtext, so call setSubtextColor afterwards to give the subtext a
     * different colour.
     */
    public void setMainTextColor(int textColor) {
        mainTextView.setTextColor(textColor);
        subtextView.setTextColor(textColor);
    }

    public void setSubtextColor(int textColor) {
        subtextView.setTextColor(textColor);
    }

    /**
     * Each divider follows its own bit: 5 shows both, 4 only the top, 0 neither.
     */
    public void setDividers(int dividers) {
        topDivider.setVisibility((dividers & DIVIDERS_TOP) != 0 ? VISIBLE : GONE);
        bottomDivider.setVisibility((dividers & DIVIDERS_BOTTOM) != 0 ? VISIBLE : GONE);
    }
}
