/*
 * Shows a link preview (title, optional description, icon and URL) for one Link and opens the URL
 * when tapped. setAttachment stores the link and redraws, and reset clears it, which hides the
 * whole view. The click listener reads the link field at tap time, so a later setAttachment
 * changes where a tap goes without registering a new listener. Each Glide image load uses a single
 * rounded-corner transformation created in the constructor.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.LinkHandler;
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import javax.inject.Inject;

public class LinkView extends AttachmentView<Link> {
    @Inject
    BeekeeperColors colors;

    @Nullable
    private Link link;
    private final RequestManager glide;
    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageView iconView;
    private final TextView urlView;
    private final RoundedCornersTransformation cornersTransformation;

    public LinkView(Context context, final RequestManager glide) {
        super(context);
        this.glide = glide;
        inflate(getContext(), R.layout.customviews_linkview, this);
        // The view fills the parent's width and wraps its content's height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        titleView = (TextView) findViewById(R.id.beekeeper_linkview_title);
        descriptionView = (TextView) findViewById(R.id.beekeeper_linkview_description);
        iconView = (ImageView) findViewById(R.id.beekeeper_linkview_icon);
        urlView = (TextView) findViewById(R.id.beekeeper_linkview_url);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After reset the link is null, so a tap does nothing.
                if (link != null) {
                    LinkHandler.handle(getContext(), link.getUrl());
                }
            }
        });

        titleView.setTextColor(colors.getLink());

        Resources resources = context.getResources();
        float cornerRadiusPx = resources.getDimension(R.dimen.cell_corner_radius);
        // The dimension is a float and is truncated to whole pixels, so 4.5 px becomes 4.
        cornersTransformation = new RoundedCornersTransformation(context, (int)cornerRadiusPx);
    }

    @Override
    public void setAttachment(Link link) {
        this.link = link;
        updateViews();
    }

    @Override
    public void reset() {
        this.link = null;
        updateViews();
    }

    private void updateViews() {
        if(link == null) {
            // Clearing the icon keeps a hidden view from holding the previous link's image.
            iconView.setImageDrawable(null);
            setVisibility(GONE);
        } else {
            // The title must not be null, and surrounding whitespace is trimmed before display.
            titleView.setText(link.getTitle().trim());
            // isEmpty treats null and an empty string alike, so the description row collapses in
            // both cases.
            if (!TextUtils.isEmpty(link.getDescription())) {
                descriptionView.setVisibility(VISIBLE);
                descriptionView.setText(link.getDescription());
            } else {
                descriptionView.setVisibility(GONE);
            }
            if (link.getImageUrl() != null) {
                // The bitmap is center-cropped first and its corners are rounded afterwards, so
                // the rounding applies to the cropped image.
                glide.load(link.getImageUrl())
                     .bitmapTransform(
                             new CenterCrop(getContext()), cornersTransformation)
                     .into(iconView);
                // This removes the tint that the placeholder branch sets, so a reused view shows
                // the loaded image in its own colors.
                iconView.setColorFilter(null);
            } else {
                // Links without an image get a placeholder tinted with the inactive text color.
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.link_placeholder));
                iconView.setColorFilter(getResources().getColor(R.color.default_text_inactive));
            }
            urlView.setText(link.getUrl());
            setVisibility(VISIBLE);
        }

    }
}
