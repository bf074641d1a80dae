/*
 * Shows inbox conversations, excluding surveys, without unread badges. A tap returns the chosen
 * conversation's id to the hosting activity as an OK result and closes it.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;

/**
 * Fragment for picking the conversation to share into.
 *
 * @see BaseConversationsFragment
 */
public class ConversationsShareFragment extends BaseConversationsFragment {

    @Override
    protected void setupAdapter() {
        adapter.setShowUnreadBadges(false);
    }

    @Override
    protected void setupClickListeners() {
        adapter.setOnConversationClickListener(new OnItemClickListener<Conversation>() {
            @Override
            public void onItemClicked(Conversation conversation) {
                selectConversationAndClose(conversation.getId());
            }
        });
    }

    /**
     * The id is put under the extra key, and the result is set before finish so the caller
     * receives it.
     */
    private void selectConversationAndClose(int conversationId) {
        final Intent data = new Intent();
        data.putExtra("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id", conversationId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Supplies the list shown here: inbox conversations without surveys.
     */
    @Override
    protected ListData<Conversation> createItems() {
        return conversationController.getConversationsInInboxWithoutSurveys();
    }

    public static ConversationsShareFragment newInstance() {
        return new ConversationsShareFragment();
    }

}
