/*
 * Reacts to addon data on the current conversation, its last saved message and its last unsaved
 * message, and drives the message bar, the messages adapter and a periodic conversation reload
 * from whichever source is newest. One DataChangedListener is attached to all three data objects
 * and calls onAddonsChanged on any change. That method picks the addon list through
 * getLatestAddons and pushes input options, progress, awaiting state and last-message highlighting
 * into whichever views are set. Actions emitted by the message bar either go to the
 * ActionPerformer or become RawMessage events on the message source. Listener attachments are
 * owned by the restarter and follow start and stop, while the reload task is owned by the
 * destroyer and released through destroy.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon;
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.core.utils.AddonUtils;
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter;
import ch.beekeeper.sdk.ui.controllers.MessageController;
import ch.beekeeper.sdk.ui.customviews.MessageBarView;
import ch.beekeeper.sdk.ui.dto.RawMessage;
import ch.beekeeper.sdk.ui.utils.RepeatingTask;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import java.util.List;

public class AddonManager implements Restartable, Destroyable {

    /**
     * Interval handed to the repeating reload task, which runs only while the latest addons
     * contain an AwaitIncomingMessageAddon.
     */
    private static final int RELOAD_INTERVAL = 8000;

    /**
     * Callbacks for work the manager cannot do itself: reloadConversation is run by the repeating
     * task, and archiveConversation is run for an ArchiveConversationAction.
     */
    public interface ActionPerformer {
        void reloadConversation();

        void archiveConversation();
    }

    private final Destroyer destroyer = new Destroyer();
    private final Restarter restarter = new Restarter();

    /**
     * Carries RawMessages built from SendMessageActions to whoever subscribes through
     * getMessageSource.
     */
    private final EventSource<RawMessage> messageSource = new EventSource<>();

    private SingleItemData<Conversation> conversation;

    private SingleItemData<Message> lastMessage;
    private SingleItemData<UnsavedMessage> lastUnsavedMessage;

    private MessagesAdapter messagesAdapter;
    private MessageBarView messageBarView;

    private final ActionPerformer actionPerformer;

    /**
     * Dispatches by action type: archive goes straight to the performer, a send-message action is
     * copied into a new RawMessage with its text, message type and addons, and any other action
     * type is ignored.
     */
    private final EventSource.Observer<Action> actionObserver = new EventSource.Observer<Action>() {
        @Override
        public void on(Action action) {
            if (action instanceof ArchiveConversationAction){
                actionPerformer.archiveConversation();
            } else if (action instanceof SendMessageAction) {
                final SendMessageAction sendMessageAction = ((SendMessageAction) action);
                RawMessage rawMessage = new RawMessage(sendMessageAction.getText());
                rawMessage.setMessageType(sendMessageAction.getMessageType());
                rawMessage.setAddons(sendMessageAction.getAddons());
                messageSource.notifyObservers(rawMessage);
            }
        }
    };

    private RepeatingTask reloadConversationTask;

    public AddonManager(SingleItemData<Conversation> conversation,
                        MessageController messageController, @NonNull ActionPerformer actionPerformer) {
        this.conversation = conversation;
        this.actionPerformer = actionPerformer;

        // The last saved and unsaved message data objects are taken from the controller once,
        // here, and the same objects are observed for the manager's whole life.
        lastMessage = messageController.getLastMessage();
        lastUnsavedMessage = messageController.getLastUnsavedMessage();

        // A single listener serves all three sources, so every change re-evaluates the complete
        // addon state rather than only the part that changed.
        DataChangedListener listener = new DataChangedListener() {
            @Override
            public void dataChanged() {
                onAddonsChanged();
            }
        };

        restarter.own(RestarterUtil.attach(conversation, listener));
        restarter.own(RestarterUtil.attach(lastMessage, listener));
        restarter.own(RestarterUtil.attach(lastUnsavedMessage, listener));

        // The task is only created here; onAddonsChanged switches it on or off.
        reloadConversationTask = destroyer.own(new RepeatingTask(
                new Runnable() {
                    @Override
                    public void run() {
                        actionPerformer.reloadConversation();
                    }
                }, RELOAD_INTERVAL));
    }

    public void setMessageBarView(@NonNull MessageBarView messageBarView) {
        // Passing a different view once one is set throws IllegalStateException; passing the same
        // instance again is allowed.
        if (this.messageBarView != null && this.messageBarView != messageBarView) {
            throw new IllegalStateException("Cannot re-assign a message bar view");
        }
        this.messageBarView = messageBarView;
        restarter.own(RestarterUtil.attach(
                messageBarView.getActionSource(), actionObserver));
    }

    /**
     * Unlike the message bar, the adapter may be replaced or set to null at any time;
     * onAddonsChanged skips it while it is null.
     */
    public void setMessagesAdapter(MessagesAdapter messagesAdapter) {
        this.messagesAdapter = messagesAdapter;
    }

    /**
     * Views set after the last data change are not refreshed by their setters and only receive
     * state on the next change of one of the three sources.
     */
    private void onAddonsChanged() {
        List<AddonWrapper> addons = getLatestAddons();

        InputOptionsAddon inputOptionsAddon =
                AddonUtils.getFirstAddonOfType(addons, InputOptionsAddon.class);

        AwaitIncomingMessageAddon awaitIncomingMessageAddon =
                AddonUtils.getFirstAddonOfType(addons, AwaitIncomingMessageAddon.class);

        if (messageBarView != null) {
            messageBarView.setInputOptionsAddon(inputOptionsAddon);
            messageBarView.setAwaitingResponse(awaitIncomingMessageAddon != null);

            ProgressAddon progressAddon =
                    AddonUtils.getFirstAddonOfType(addons, ProgressAddon.class);
            messageBarView.setProgressAddon(progressAddon);
        }

        // Runs even when no message bar is set; for example, once a newer message arrives whose
        // addons lack AwaitIncomingMessageAddon, the reload task is toggled off.
        reloadConversationTask.toggle(awaitIncomingMessageAddon != null);

        if (messagesAdapter != null) {
            HighlightLastMessageAddon highlightAddon =
                    AddonUtils.getFirstAddonOfType(addons, HighlightLastMessageAddon.class);
            messagesAdapter.setHighlightLastMessage(highlightAddon != null);
        }
    }

    /**
     * Precedence is unsaved message, then last saved message, then conversation, so addons on a
     * message still being saved win over the conversation's own; null is returned when none of the
     * three holds an item.
     */
    @Nullable
    private List<AddonWrapper> getLatestAddons() {
        if (lastUnsavedMessage.hasItem()) {
            return lastUnsavedMessage.getItem().getAddons();
        } else if (lastMessage.hasItem()) {
            return lastMessage.getItem().getAddons();
        } else if (conversation.hasItem()) {
            return conversation.getItem().getAddons();
        } else {
            return null;
        }
    }

    public EventSource<RawMessage> getMessageSource() {
        return messageSource;
    }

    @Override
    public void destroy() {
        destroyer.destroy();
    }

    @Override
    public void start() {
        restarter.start();
    }

    /**
     * Stopping only detaches the restarter's attachments; the reload task is owned by the
     * destroyer and is released only through destroy.
     */
    @Override
    public void stop() {
        restarter.stop();
    }
}
