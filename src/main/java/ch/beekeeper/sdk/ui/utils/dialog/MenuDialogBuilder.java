/*
 * Collects entry texts and their actions in two parallel lists, where index i of one matches index
 * i of the other, then turns the texts into an item list dialog. show uses the lists as they stand
 * at that moment, and a tap passes the item's index back to find its action.
 */
package ch.beekeeper.sdk.ui.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a dialog listing actions; choosing an entry closes the dialog and runs its action.
 */
public class MenuDialogBuilder {

    public interface Action {
        void execute();
    }

    private final Context context;
    private final List<CharSequence> entries = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    /**
     * 0 means no title; setTitle with a real resource id switches the title on.
     */
    private int titleRes;

    public MenuDialogBuilder(Context context) {
        this.context = context;
    }

    public MenuDialogBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public MenuDialogBuilder addEntry(int textRes, Action action) {
        entries.add(context.getText(textRes));
        actions.add(action);
        return this;
    }

    /**
     * Adds an entry whose text is shown in the given colour, e.g. for destructive actions.
     */
    public MenuDialogBuilder addEntry(int textRes, int color, Action action) {
        SpannableString text = new SpannableString(context.getText(textRes));
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        entries.add(text);
        actions.add(action);
        return this;
    }

    /**
     * Lets a caller skip show when nothing was added, which would otherwise open an empty list.
     */
    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(entries.toArray(new CharSequence[entries.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, e.g. 1 for the second entry
                        // added, so it selects the action added with that entry.
                        actions.get(which).execute();
                    }
                });
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.show();
    }
}
