/*
 * Makes a mention in text clickable. A click builds a profile screen intent for the mentioned name
 * and publishes it to intentSource's observers instead of starting it itself. The span draws in
 * the given color and bold.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;

public class ClickableMentionSpan extends ClickableSpan {
    private final Context context;
    private final String profileName;
    private final int color;
    private final EventSource<Intent> intentSource;

    public ClickableMentionSpan(Context context, String profileName, @ColorInt int color, EventSource<Intent> intentSource) {
        this.context = context;
        this.color = color;
        this.profileName = profileName;
        this.intentSource = intentSource;
    }

    /**
     * The observers of intentSource decide whether and how the intent is started.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new ProfileActivity.IntentBuilder(context, profileName)
                .build();
        intentSource.notifyObservers(intent);
    }

    /**
     * The super call is left out, so ClickableSpan's default underline and link color are not
     * applied; only the given color and the bold face show.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
