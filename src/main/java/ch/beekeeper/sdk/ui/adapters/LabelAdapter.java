/*
 * Renders a list of label strings as outlined chip views for a flow layout and lets callers grow
 * or shrink that list. Callers hand in the list with setLabels, then change it through addLabel,
 * removeLabel and removeLastLabel, each of which asks the base adapter to redraw. Adding a
 * duplicate emits the existing label's index on the highlight source instead of appending. Each
 * chip either emits an Intent for the label-filtered stream on the intent source, opens a delete
 * confirmation dialog when editable, or does nothing. The marked label is drawn inverted and never
 * opens the filtered stream.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter to display a list of labels.
 */
public class LabelAdapter extends FlowLayoutAdapter {

    private final Context context;
    private final BeekeeperColors colors;
    /**
     * When true, chips that cannot open the filtered stream open the delete dialog instead of
     * ignoring clicks.
     */
    private final boolean editable;
    @Inject
    Analytics analytics;
    private List<String> labels = new ArrayList<>();
    /**
     * Compared with each label ignoring case; the matching chip gets inverted colours and cannot
     * open the filtered stream.
     */
    private String markedLabel;
    /**
     * Zero or negative disables navigation to the filtered stream; set only through setLabels.
     */
    private int streamId;
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Carries the index of an existing label when addLabel is given a duplicate of it that differs
     * at most in case.
     */
    private final EventSource<Integer> highlightEventSource = new EventSource<>();
    /**
     * Chip clicks publish the filtered-stream Intent here rather than starting the activity, so an
     * observer has to act on it.
     */
    private final EventSource<Intent> intentSource = new EventSource<>();
    private View.OnClickListener abbreviationViewClickListener;

    /**
     * Clicking a label opens the stream filtered by that label when setLabels was called
     * with a positive streamId and the label is not the marked one.
     * Otherwise, if editable is set, clicking a label shows a dialog with an option to delete it.
     */
    public LabelAdapter(Context context, BeekeeperColors colors, boolean editable) {
        // Runs before anything else so the injected fields are filled for the rest of the object's
        // life.
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        this.colors = colors;
        this.editable = editable;
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LabelAdapter(Context context, BeekeeperColors colors) {
        this(context, colors, false);
    }

    public EventSource<Intent> getIntentSource() {
        return intentSource;
    }

    public void setLabels(int streamId, List<String> labels) {
        this.streamId = streamId;
        // The list is kept by reference, not copied: later add and remove calls change the
        // caller's list, so it must be mutable.
        this.labels = labels;
        dataChanged();
    }

    public void setMarkedLabel(String markedLabel) {
        this.markedLabel = markedLabel;
        dataChanged();
    }

    public void addLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            // If label already exists, emit highlight event instead of appending it:
            int index = indexOf(label);
            if (index > -1) {
                highlightEventSource.notifyObservers(index);
            } else {
                labels.add(label);
                dataChanged();
            }
        }
    }

    /**
     * Linear scan ignoring case that returns the first matching position, or -1 when none matches;
     * "news" in ["Sales", "News"] gives 1.
     */
    private int indexOf(String label) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    public void removeLabel(String label) {
        // Unlike indexOf, List.remove(Object) compares with equals, so only an entry with the same
        // case is removed; dataChanged runs even when nothing matched.
        labels.remove(label);
        dataChanged();
    }

    public void removeLastLabel() {
        // An empty list is left alone and triggers no redraw.
        if (labels.size() > 0) {
            labels.remove(labels.size() - 1);
            dataChanged();
        }
    }

    /**
     * Check if this adapter contains a label with given name.
     */
    public boolean hasLabel(String label) {
        return indexOf(label) != -1;
    }

    /**
     * Returns a list of labels appended within the adapter.
     */
    public List<String> getAllLabels() {
        // Returns the live backing list, so changes made through it skip dataChanged.
        return labels;
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, int position) {
        // A chip can navigate only when its label differs, ignoring case, from the marked label; a
        // null marked label leaves every chip able to navigate.
        return getLabelView(convertView, parent, labels.get(position), !labels.get(position).equalsIgnoreCase(markedLabel));
    }

    private View getLabelView(View convertView, ViewGroup parent, final String content, boolean clickable) {
        View view;
        // Reuses a recycled view when given one; the text, colours and click listener below are
        // all reset so nothing from its previous label remains.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.label_view, parent, false);
        } else {
            view = convertView;
        }
        final TextView labelText = (TextView) view.findViewById(R.id.label_text);
        labelText.setText(content);
        GradientDrawable background = new GradientDrawable();
        final int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.label_stroke_width);
        background.setStroke(strokeWidth, colors.getLink());
        // Marked label: link-coloured text on the cell background inside the link-coloured stroke;
        // every other label: contrast text on a link-coloured fill.
        if (content.equalsIgnoreCase(markedLabel)) {
            labelText.setTextColor(colors.getLink());
            background.setColor(context.getResources().getColor(R.color.cell_background));
        } else {
            labelText.setTextColor(colors.getLinkContrast());
            background.setColor(colors.getLink());
        }
        ViewUtils.setBackground(view, background);
        // For example, streamId 0 with editable true puts the delete dialog on every chip, while
        // streamId 42 puts it only on the marked chip.
        if (streamId <= 0 || !clickable) {
            if (editable) {
                labelText.setOnClickListener(new LabelClickListener(content));
            } else {
                // Clearing the listener matters because a recycled view may still carry one from
                // an earlier bind.
                labelText.setOnClickListener(null);
            }
        } else {
            labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new StreamFilteredByLabelActivity.IntentBuilder(context, streamId, content).build();
                    intentSource.notifyObservers(intent);
                }
            });
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public View getAbbreviationView(ViewGroup parent) {
        // Inflated anew on each call; a listener set later through setOnAbbreviationClickListener
        // only reaches views created after that.
        View view = LayoutInflater.from(context).inflate(R.layout.label_abbreviation_view, parent, false);
        if (abbreviationViewClickListener != null) {
            view.setOnClickListener(abbreviationViewClickListener);
        }
        return view;
    }

    public void setOnAbbreviationClickListener(@Nullable View.OnClickListener listener) {
        this.abbreviationViewClickListener = listener;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    public EventSource<Integer> getHighlightSource() {
        return highlightEventSource;
    }

    /**
     * Confirmation dialog for deleting one label: Yes calls removeLabel with the captured text, No
     * only closes the dialog.
     */
    private class LabelClickListener implements View.OnClickListener {
        private String label;

        public LabelClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            CharSequence message = StringFormatter.format(context.getString(R.string.warning_confirm_delete_label), label);
            builder.setMessage(message)
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeLabel(label);
                        }
                    })
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialogue = builder.create();
            dialogue.show();
        }
    }
}
