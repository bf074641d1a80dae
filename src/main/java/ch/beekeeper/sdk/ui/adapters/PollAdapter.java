/*
 * Edits the option list of a poll in a RecyclerView: one row per existing option plus a trailing
 * blank row for adding a new one. Typing into the blank row's fresh PollOption adds it to the
 * shared list, and a row whose option has empty text is removed when its field gains or loses
 * focus. Rows edit the PollOption objects in place, so the caller's list reflects each edit
 * directly.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.ui.R;

import java.util.List;

public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollViewHolder> {

    /**
     * Shared with the caller and changed in place by add and remove.
     */
    private List<PollOption> options;
    private Context context;
    private View.OnFocusChangeListener onFocusChangeListener;

    public PollAdapter(List<PollOption> options, Context context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollViewHolder(parent, context);
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        // The extra last position gets a new empty PollOption that stays out of the list until the
        // user types into it.
        holder.setOption(position == options.size() ? new PollOption() : options.get(position));
    }

    @Override
    public void onViewRecycled(PollViewHolder holder) {
        // Clearing the option means the setText during the next bind finds no option in the text
        // watcher, so the previous option's text is not overwritten.
        holder.setOption(null);
    }

    private void add(PollOption option) {
        // Relies on PollOption equality; further typing into an option already in the list adds
        // nothing.
        if (options.contains(option)) {
            return;
        }
        boolean added = options.add(option);
        if(added) {
            // The blank row at the old last position now holds a real option, so the inserted row
            // is the new trailing blank row at index options.size(); with 2 options, typing into
            // row 2 gives 3 options and inserts row 3.
            notifyItemInserted(options.size());
        }
    }
    private void remove(PollOption option) {
        int index = options.indexOf(option);
        if (index >= 0) {
            options.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the option count for the trailing blank row, so an empty list still shows
        // one row.
        return options.size() + 1;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public class PollViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super call, so itemView is already inflated here.
         */
        private final ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.beekeeper_poll_delete_button);
        private final EditText pollOptionText = (EditText) itemView.findViewById(R.id.beekeeper_poll_option_text);
        private PollOption option;

        public PollViewHolder(ViewGroup parent, Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.poll_editor_item, parent, false));
            //sets text view auto grow
            pollOptionText.setHorizontallyScrolling(false);
            pollOptionText.setMaxLines(5);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option != null) {
                        remove(option);
                    }
                }
            });
            pollOptionText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (option != null) {
                        // Empty text removes the row on either focus change; for the blank row
                        // remove finds nothing and does nothing.
                        if (TextUtils.isEmpty(option.getText())) {
                            remove(option);
                        }
                        // The outer listener is forwarded only while an option is bound.
                        if (onFocusChangeListener != null) {
                            onFocusChangeListener.onFocusChange(v, hasFocus);
                        }
                    }
                }
            });
            pollOptionText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (option != null) {
                        option.setText(s.toString());
                        add(option);
                        updateView();
                    }
                }
            });
        }

        public void setOption(PollOption newOption) {
            if (null == newOption) {
                this.option = null;
            } else {
                // Null text counts as empty; setText is skipped when the field already matches,
                // avoiding a text-change callback and a cursor reset.
                final String text = newOption.getText() != null ? newOption.getText() : "";
                if (!TextUtils.equals(pollOptionText.getText(), text)) {
                    pollOptionText.setText(text);
                }
                this.option = newOption;
                updateView();
            }
        }

        private void updateView() {
            // An option missing from the list is the blank add row: its delete button is hidden
            // but keeps its space, and the add placeholder shows as a hint.
            final boolean isNew = !PollAdapter.this.options.contains(option);
            deleteButton.setVisibility(isNew ? View.INVISIBLE : View.VISIBLE);
            pollOptionText.setHint(isNew ? context.getString(R.string.placeholder_add_poll_option) : "");
        }
    }

}
