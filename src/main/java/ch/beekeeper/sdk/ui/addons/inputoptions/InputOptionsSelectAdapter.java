/*
 * Shows the options of an input-options addon as buttons in a header-and-footer capable
 * RecyclerView adapter and turns taps into actions. A normal button needs two taps: the first
 * records its position in selectedOptionIndex, and the second tap on the same option confirms it.
 * Confirm-button options confirm on the first tap. Confirming passes each action wrapper through
 * RealmUtils.detachFromRealm, fills a missing send-message text with the option's prompt, and
 * emits the action on the shared action source. Every selection change, and reset, fires the
 * payload-less selection source.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.addons.InputOptionsOption;
import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.ui.adapters.BaseViewHolder;
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter;
import ch.beekeeper.sdk.ui.customviews.InputOptionsButton;

import java.util.List;

import javax.inject.Inject;

public class InputOptionsSelectAdapter extends HeaderFooterAdapter<InputOptionsOption> {

    private final Context context;

    /**
     * Options of this type get a holder that confirms on one tap; any other type renders as a
     * normal two-step button.
     */
    private static final String OPTION_TYPE_CONFIRM_BUTTON = "confirm_button";

    private static final int VIEW_HOLDER_TYPE_BUTTON = 0;
    private static final int VIEW_HOLDER_TYPE_CONFIRM_BUTTON = 1;

    @Inject BeekeeperColors colors;

    private List<InputOptionsOption> options;
    private EventSource<Void> selectionSource = new EventSource<>();

    /**
     * -1 means nothing is selected; isSelected compares each holder's bound position against this
     * value.
     */
    private int selectedOptionIndex = -1;

    private final EventSource<Action> actionSource;

    public InputOptionsSelectAdapter(Context context, EventSource<Action> actionSource) {
        this.context = context;
        // Injection fills the colors field before the action source is stored.
        ApplicationGraphUtils.inject(context, this);
        this.actionSource = actionSource;
    }

    /**
     * The list is stored as given, and a null list counts as zero items through getCount.
     */
    public void setOptions(List<InputOptionsOption> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemItemViewType(int position) {
        InputOptionsOption option = options.get(position);

        switch (option.getOptionType()) {
            case OPTION_TYPE_CONFIRM_BUTTON:
                return VIEW_HOLDER_TYPE_CONFIRM_BUTTON;
            default:
                return VIEW_HOLDER_TYPE_BUTTON;
        }
    }

    @Override
    protected RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_HOLDER_TYPE_CONFIRM_BUTTON:
                return new ConfirmButtonOptionViewHolder(parent);
            default:
                return new ButtonOptionViewHolder(parent);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        optionViewHolder.setOption(position, options.get(position));
    }

    @Override
    protected InputOptionsOption getItemAt(int position) {
        return options.get(position);
    }

    @Override
    protected int getCount() {
        // A null list yields 0 items, which is what lets setOptions(null) empty the list.
        return options == null ? 0 : options.size();
    }

    public EventSource<Void> getSelectionSource() {
        return selectionSource;
    }

    private void selectOption(int selectedIndex) {
        this.selectedOptionIndex = selectedIndex;
        // The event carries no payload (null), so observers must read any state they need
        // themselves.
        selectionSource.notifyObservers(null);
    }

    private void confirmOption(int optionIndex, InputOptionsOption option) {
        // Selecting first also fires the selection source before any action is emitted.
        selectOption(optionIndex);

        if (option.getActions() != null) {
            for (ActionWrapper actionWrapper : option.getActions()) {
                // Later reads and the setText below use the wrapper returned by
                // RealmUtils.detachFromRealm, not the one held in the option's list.
                actionWrapper = RealmUtils.detachFromRealm(context, actionWrapper);
                Action action = actionWrapper.getAction();
                if (action != null) {
                    if (action instanceof SendMessageAction) {
                        SendMessageAction sendMessageAction = ((SendMessageAction) action);
                        // Only a missing text is filled. For example, an option with prompt "Yes"
                        // whose SendMessageAction has no text sends "Yes", while an explicit text
                        // is kept.
                        if (sendMessageAction.getText() == null) {
                            sendMessageAction.setText(option.getPrompt());
                        }
                    }
                    // Null actions are skipped and the rest are emitted in list order, so one
                    // option can produce several actions.
                    actionSource.notifyObservers(action);
                }
            }
        }
    }

    /**
     * Clears the selection without calling notifyDataSetChanged, so buttons that are already bound
     * keep their selected look until they are bound again.
     */
    public void reset() {
        selectedOptionIndex = -1;
        selectionSource.notifyObservers(null);
    }

    /**
     * Holds the position and option a holder was last bound with; subclasses refresh their views
     * in onOptionUpdated.
     */
    abstract class OptionViewHolder extends BaseViewHolder {
        private int index;
        private InputOptionsOption option;

        public OptionViewHolder(@LayoutRes int layout, ViewGroup parent) {
            super(layout, parent);
        }

        /**
         * Declared final so index and option are always stored before the hook runs.
         */
        public final void setOption(int index, InputOptionsOption option) {
            this.index = index;
            this.option = option;
            onOptionUpdated();
        }

        protected void onOptionUpdated() {

        }

        public final InputOptionsOption getOption() {
            return option;
        }

        public final int getIndex() {
            return index;
        }
    }

    class ButtonOptionViewHolder extends OptionViewHolder {

        @BindView(R.id.input_options_button) InputOptionsButton button;

        public ButtonOptionViewHolder(ViewGroup parent) {
            super(ch.beekeeper.sdk.ui.R.layout.input_options_button_item, parent);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked();
                    // Rebinding the whole list after each click removes the selected state from
                    // the previous button and applies it to the new one.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * With option 2 selected, tapping option 2 confirms it, while tapping option 0 only moves
         * the selection to 0.
         */
        protected void onButtonClicked() {
            if (isSelected()) {
                confirmOption(getIndex(), getOption());
            } else {
                selectOption(getIndex());
            }
        }

        @Override
        protected void onOptionUpdated() {
            button.setText(getOption().getPrompt());
            button.setSelected(isSelected());
        }

        protected boolean isSelected() {
            return getIndex() == selectedOptionIndex;
        }
    }

    /**
     * Never reports itself as selected and confirms on every tap; the inherited click listener
     * still rebinds the list afterwards.
     */
    class ConfirmButtonOptionViewHolder extends ButtonOptionViewHolder {

        public ConfirmButtonOptionViewHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        protected void onButtonClicked() {
            confirmOption(getIndex(), getOption());
        }

        @Override
        protected boolean isSelected() {
            return false;
        }
    }

}
