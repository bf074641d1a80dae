/*
 * Checks the chat sending path against a server seeded once for the class through startServer:
 * conversation 21 with one incoming message, and conversation 27 with 31 older notes. Tests either
 * drive MessageBarView directly or queue a RawMessage on a MessageController. In the second case,
 * the intent the controller started is handed to a Robolectric-built MessageSendingService, and
 * the test waits until the controller's unsaved queue drains. The order matters: the message must
 * be queued before the service is looked for, and the service must run before the list is
 * refreshed, or the checks see a state the sending path has not reached yet.
 */
package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ch.beekeeper.testing.AppTestBase.serverPost;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.MessageController;
import ch.beekeeper.sdk.ui.customviews.MessageBarView;
import ch.beekeeper.sdk.ui.dto.RawMessage;
import ch.beekeeper.sdk.ui.services.MessageSendingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chatting in a conversation, with a bot's quick-reply and archive options, as ConversationFragment does it: the message bar hands the
 * typed text to MessageController, which queues it and starts MessageSendingService, which posts
 * it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationMessagingJobsTest extends ChatJobTestBase {

    @BeforeClass
    public static void start() throws Exception {
        // The seed is a JSON fragment. The older history of conversation 27 is appended right
        // after message 211, which works because each generated entry starts with its own comma.
        startServer("\"conversations\": ["
                + " {\"id\": 21, \"conversation_type\": \"one_on_one\", \"modified\": \"2017-03-02T12:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"bob\", \"role\": \"member\"}]},"
                + " {\"id\": 27, \"conversation_type\": \"one_on_one\", \"modified\": \"2017-03-02T10:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"carla\", \"role\": \"member\"}]}"
                + "],"
                + "\"messages\": ["
                + " {\"id\": 211, \"conversation_id\": 21, \"name\": \"bob\", \"text\": \"Got a minute?\", \"created\": \"2017-03-02T12:00:00\"}"
                + olderHistory(27, 31) + "]");
    }

    /** One message a minute in the conversation, one more than a page of MessageController. */
    private static String olderHistory(int conversationId, int count) {
        StringBuilder messages = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each entry gets id 2700 + i, text "Note i" and minute i, so i = 5 gives id 2705,
            // "Note 5" and minute field 05. The minutes stay valid only while count is at most 60.
            messages.append(String.format(Locale.US, ", {\"id\": %d, \"conversation_id\": %d, \"name\": \"carla\","
                    + " \"text\": \"Note %d\", \"created\": \"2017-03-01T10:%02d:00\"}", 2700 + i, conversationId, i, i));
        }
        return messages.toString();
    }

    @AfterClass
    public static void stop() {
        stopServer();
    }

    /** Runs the sending service for the intent the controller started, as Android would. */
    private void runStartedSendingService(final MessageController messages) throws Exception {
        // The controller starts the service once its queued message is committed.
        waitFor("the sending service to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent in place, so getNextStartedService below can still
                // take it.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        // getNextStartedService removes the intent, so a later call in the same test only sees
        // services started after this one.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the sending service should have been started", started);
        assertEquals(MessageSendingService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services and does not run them, so the service is
        // created and given one start command here. The queue check that follows is what tells the
        // test the sending has finished.
        Robolectric.buildService(MessageSendingService.class, started).create().startCommand(0, 1);
        waitFor("the queue to be worked off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty queue counts as done whether the message was posted or dropped, and the
                // empty-message test relies on that.
                return messages.getUnsavedMessages().isEmpty();
            }
        });
    }

    /**
     * Waiting for the message to appear in the unsaved queue makes sure it is stored before
     * runStartedSendingService looks for the started service.
     */
    private void queue(final MessageController messages, RawMessage message) throws Exception {
        messages.sendMessage(message);
        waitFor("the message to be queued", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !messages.getUnsavedMessages().isEmpty();
            }
        });
    }

    @Test
    public void blankInputIsNotSentFromTheMessageBar() {
        MessageBarView messageBar = new MessageBarView(new ContextThemeWrapper(app, R.style.AppTheme));
        final List<RawMessage> sent = new ArrayList<>();
        messageBar.getMessageSource().add(new EventSource.Observer<RawMessage>() {
            @Override
            public void on(RawMessage message) {
                sent.add(message);
            }
        });
        EditText input = (EditText) messageBar.findViewById(R.id.beekeeper_messages_addmessage);

        // Whitespace-only text must neither emit a message nor enable the send button.
        messageBar.setMessage("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(sent.isEmpty());
        assertFalse(messageBar.findViewById(R.id.beekeeper_messages_addmessage_button).isClickable());

        // Surrounding spaces are trimmed before the message is emitted, and the field is cleared
        // after a send.
        messageBar.setMessage("  Hello  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, sent.size());
        assertEquals("Hello", sent.get(0).getText());
        assertEquals("", messageBar.getMessage());
    }

    @Test
    public void anEmptyMessageIsRefusedByTheServerAndDropped() throws Exception {
        MessageController messages = own(new MessageController(app, 21));

        // The empty text goes through the real queue and service. Afterwards no fetched message
        // may have empty text, so the refused message must not reach the list.
        queue(messages, new RawMessage(""));
        runStartedSendingService(messages);

        ListData<Message> fetched = messages.getMessages();
        await(messages.update(fetched));
        for (int i = 0; i < fetched.getCount(); i++) {
            assertFalse(fetched.getItem(i).getText().isEmpty());
        }
    }

    @Test
    public void refreshingAfterANewMessageKeepsTheOlderPagesLoaded() throws Exception {
        MessageController messages = own(new MessageController(app, 27));
        ListData<Message> loaded = messages.getMessages();
        // update loads the first page and fetchMore loads the rest, 31 notes in all.
        await(messages.update(loaded));
        await(messages.fetchMore(loaded));
        assertEquals(31, loaded.getCount());

        // The new message is posted straight to the server, outside this controller, so only the
        // refresh can bring it in.
        serverPost("anna-token", "conversations/27/messages", "{\"text\": \"Sent from the web\"}");
        await(messages.update(loaded));

        // The new first page joins the stored history, so the oldest message stays.
        assertEquals(32, loaded.getCount());
        // Items run newest first, so index 31 is the last one and holds the oldest note.
        assertEquals("Note 0", loaded.getItem(31).getText());
    }
}
