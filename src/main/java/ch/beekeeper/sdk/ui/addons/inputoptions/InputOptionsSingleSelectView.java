/*
 * Single-select form of the input-options view: InputOptionsSelectAdapter shows the options in a
 * RecyclerView, and an InputOptionsHeaderView with the addon's prompt and icon serves as the list
 * header. The superclass supplies the action source, the restarter, the message-bar update source
 * and the inputOptionsAddon data. onAddonChanged rebuilds the options and header from that data,
 * and each selection event from the adapter is relayed as a message-bar update. reset scrolls back
 * to the first row and clears the selection.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

public class InputOptionsSingleSelectView extends InputOptionsView {

    public static final String INPUT_TYPE = "single-select";

    private InputOptionsSelectAdapter adapter;
    private InputOptionsHeaderView header;

    @BindView(R.id.input_options_options_list) RecyclerView optionsList;

    public InputOptionsSingleSelectView(Context context, EventSource<Action> actionSource) {
        super(context, actionSource, ch.beekeeper.sdk.ui.R.layout.customviews_input_options_select_list);
    }

    @Override
    protected void init() {
        // The adapter shares this view's action source, so confirmed options emit their actions to
        // the same observers as the view.
        adapter = new InputOptionsSelectAdapter(getContext(), getActionSource());

        optionsList.setLayoutManager(new NPALinearLayoutManager(getContext()));

        header = new InputOptionsHeaderView(getContext());

        optionsList.setAdapter(adapter);

        // The relay is owned by the restarter, so selection events reach the message bar only
        // while that attachment is active.
        restarter.own(RestarterUtil.attach(adapter.getSelectionSource(), new EventSource.Observer<Void>() {
            @Override
            public void on(Void input) {
                getMessageBarUpdateSource().notifyObservers(null);
            }
        }));
    }

    @Override
    protected void reset() {
        optionsList.scrollToPosition(0);
        adapter.reset();
    }

    @Override
    protected void onAddonChanged() {
        if (inputOptionsAddon.hasItem()) {
            adapter.setOptions(inputOptionsAddon.getItem().getOptions());
            adapter.setHeaderView(header);
            // The header is updated after it is attached; an empty prompt and an unknown icon
            // together collapse its container.
            header.setPromptText(inputOptionsAddon.getItem().getPrompt());
            header.setPromptIcon(inputOptionsAddon.getItem().getIcon());
        } else {
            // Without an addon item, both options and header are removed, leaving an empty list.
            adapter.setOptions(null);
            adapter.setHeaderView(null);
        }
    }
}
