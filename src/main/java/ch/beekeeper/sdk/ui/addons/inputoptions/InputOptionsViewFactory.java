/*
 * Maps an input type string to its view. Only "single-select" yields a view, and any other type
 * returns null; a null type throws NullPointerException from the string switch.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.content.Context;

import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.util.EventSource;

public class InputOptionsViewFactory {

    public static InputOptionsView createView(Context context, EventSource<Action> actionSource, String inputType) {
        InputOptionsView view = null;
        switch(inputType) {
            case "single-select":
                view = new InputOptionsSingleSelectView(context, actionSource);
                break;
        }
        return view;
    }
}
