/*
 * Plugs a conversation list into BaseListFragment's factory methods for the controller, the items
 * and the adapter. createItems reads the controller field, so it depends on createController
 * having run first. The items default to the inbox conversations, and the adapter is given the
 * fragment's Glide request manager.
 */
package ch.beekeeper.sdk.ui.fragments;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.ui.adapters.ConversationAdapter;
import ch.beekeeper.sdk.ui.adapters.ListDataAdapter;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.ConversationController;

/**
 * A list of conversations: the inbox unless a subclass picks other items.
 */
public abstract class BaseConversationsFragment extends BaseListFragment<Conversation> {

    protected ConversationAdapter adapter;
    protected ConversationController conversationController;

    @Override
    protected AbstractController createController() {
        // Kept in a field, because createItems and the subclasses' actions use it.
        conversationController = new ConversationController(getContext());
        return conversationController;
    }

    @Override
    protected ListData<Conversation> createItems() {
        return conversationController.getConversationsInInbox();
    }

    @Override
    protected ListDataAdapter<Conversation> createAdapter() {
        // Kept in a field as well as returned, so subclasses can reach the concrete adapter type.
        adapter = new ConversationAdapter(getContext(), getGlide());
        return adapter;
    }
}
