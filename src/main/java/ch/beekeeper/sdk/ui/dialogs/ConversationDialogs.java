/*
 * Builds a list dialog of mute durations and turns the tapped entry into a MuteConversation event
 * on the given source. The muting itself is left to that source's observers.
 */
package ch.beekeeper.sdk.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.dto.MuteConversation;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;

/**
 * Dialogs about a conversation.
 */
public class ConversationDialogs {

    /**
     * How long a conversation can be muted for, in hours: an hour, eight hours, a day, a week.
     */
    private static final long[] MUTE_HOURS = {1, 8, 24, 7 * 24};

    /**
     * Offers how long to mute the conversation; the choice is reported through mutingSource. Does
     * nothing when the conversation is gone.
     */
    public static void showNotificationSettingsDialog(Context context, RealmSingleItemData<Conversation> conversation,
                                                      final EventSource<MuteConversation> mutingSource) {
        // Returns early when there is no conversation item or it is no longer valid, so no dialog
        // opens.
        if (!conversation.hasItem() || !conversation.getItem().isValid()) {
            return;
        }
        // Only the id is kept for the click handler, so the handler does not touch the item again.
        final int conversationId = conversation.getItem().getId();
        CharSequence[] choices = new CharSequence[MUTE_HOURS.length];
        for (int i = 0; i < MUTE_HOURS.length; i++) {
            long hours = MUTE_HOURS[i];
            // Whole weeks use the weeks plural and everything else uses hours: 168 shows as 1
            // week, while 24, not a multiple of 168, shows as 24 hours.
            choices[i] = hours % (7 * 24) == 0
                    ? QuantityStrings.get(context, R.plurals.label_weeks, (int) (hours / (7 * 24)))
                    : QuantityStrings.get(context, R.plurals.label_hours, (int) hours);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.uiinfra_title_mute_conversation)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row; it matches MUTE_HOURS because the
                        // choices were built in that order, so row 2 sends 24 hours.
                        mutingSource.notifyObservers(new MuteConversation(conversationId, MUTE_HOURS[which]));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
