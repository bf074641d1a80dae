/*
 * Keeps one conversation's messages in the local Realm store in step with the server and queues
 * outgoing messages for sending. getMessages pages server results into the store, clearing the
 * stored history when a fresh first page shares no id with it, and fetching older pages by the
 * oldest loaded creation date. sendMessage stores an UnsavedMessage with a batch-based sequence
 * number, moves the conversation to the inbox in the same transaction, and starts
 * MessageSendingService once that commit succeeds. retry and cancel act on one stored unsaved
 * message by id, and the remaining getters expose live, sorted Realm queries.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.DataUtils;
import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.realmio.ClearResultsTransaction;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;
import ch.beekeeper.sdk.core.utils.UUIDUtils;
import ch.beekeeper.sdk.ui.dto.RawMessage;
import ch.beekeeper.sdk.ui.services.MessageSendingService;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

import retrofit2.Call;

public class MessageController extends AbstractController {

    /**
     * Page size for every server request here; a response of this size or more is the only case
     * the handlers below report as true.
     */
    private static final int MESSAGE_LIMIT = 30;

    private final int conversationId;
    /**
     * Per-controller counter for the minor part of a sequence id; createSequenceId increments it
     * before use, and sendMessage resets it to 0 whenever its commit finishes.
     */
    private int minorSequenceId = 0;

    public MessageController(Context context, int conversationId) {
        super(context);
        this.conversationId = conversationId;
    }

    /**
     * Leaves out messages whose type is "control", sorted newest id first; unlike getMessages it
     * has no update handle, so it only reflects what is already stored.
     */
    public ListData<Message> getVisibleMessages() {
        return new RealmResultsData<>(getRealm().where(Message.class)
                .equalTo("conversationId", conversationId)
                .notEqualTo("messageType", "control")
                .findAllSorted("id", Sort.DESCENDING));
    }

    /**
     * The returned list wraps the conversation's stored messages, including control messages, and
     * its update handle supplies the server calls and store writes for the first page and for
     * older pages.
     */
    public ListData<Message> getMessages() {
        final ListData<Message> result = new RealmResultsData<>(getMessages(getRealm()));

        result.setUpdateHandle(new DefaultListUpdateHandle<Message>() {
            @Override
            @NonNull
            public Call<List<Message>> getInitialCall() {
                return client.conversations().getMessages(conversationId, MESSAGE_LIMIT);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Message>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Message>>() {
                    @Override
                    public Realm.Transaction createTransaction(final List<Message> newMessages) {
                        return new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                // An empty page skips the overlap check and reaches the plain
                                // merge below, which writes nothing, so the stored history stays
                                // as it was.
                                if (!newMessages.isEmpty()) {
                                    // If any fetched message is already stored, the fetched page
                                    // is taken to join the stored history.
                                    Message messageExists = null;
                                    // Stops at the first stored match; one shared id is enough to
                                    // keep the existing history and merge into it.
                                    for (Message newMessage : newMessages) {
                                        messageExists = realm.where(Message.class)
                                                .equalTo("id", newMessage.getId())
                                                .findFirst();
                                        if (messageExists != null) {
                                            break;
                                        }
                                    }

                                    // The stored messages don't connect to the fetched ones, so replace them
                                    if (messageExists == null) {
                                        // Clearing and inserting run in one composite transaction
                                        // on the same Realm, so the conversation's list is never
                                        // left empty between the two steps.
                                        new CompositeTransaction(
                                                new ClearResultsTransaction(getMessages(realm)),
                                                new CreateOrUpdateTransaction<>(newMessages)
                                        ).execute(realm);
                                        return;
                                    }
                                }

                                new CreateOrUpdateTransaction<>(newMessages).execute(realm);
                            }
                        };
                    }

                    @Override
                    public Boolean process(List<Message> newMessages) {
                        // For example, 30 messages returns true and 29 returns false.
                        return newMessages.size() >= MESSAGE_LIMIT;
                    }
                };
            }

            @Override
            @NonNull
            public Call<List<Message>> getFetchMoreCall() {
                // The cursor is the oldest creation date among the messages already in the list,
                // so each request asks for the 30 messages before that date.
                Date beforeDate = DataUtils.getOldestCreationDate(result);
                String dateString = DateUtil.formatDate(beforeDate);

                return client.conversations().getMessages(conversationId, MESSAGE_LIMIT, dateString);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Message>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<Message>>() {
                    @Override
                    public Realm.Transaction createTransaction(final List<Message> newMessages) {
                        // Older pages are only merged, never cleared, because they extend the
                        // history already loaded.
                        return new CreateOrUpdateTransaction<>(newMessages);
                    }

                    @Override
                    public Boolean process(List<Message> newMessages) {
                        return newMessages.size() >= MESSAGE_LIMIT;
                    }
                };
            }
        });

        return result;
    }

    /**
     * The same query backs the public list and the clear step inside the initial transaction, so
     * the clear removes all this conversation's messages, control messages included.
     */
    private RealmResults<Message> getMessages(Realm realm) {
        return realm.where(Message.class)
                .equalTo("conversationId", conversationId)
                .findAllSorted("id", Sort.DESCENDING);
    }

    /**
     * Ordered by sequence, highest first, so messages from the newest batch come before older
     * ones.
     */
    public ListData<UnsavedMessage> getUnsavedMessages() {
        RealmResults<UnsavedMessage> unsavedMessagesResults = getRealm().where(UnsavedMessage.class)
                .equalTo("conversationId", conversationId)
                .notEqualTo("messageType", "control")
                .findAllSorted("sequence", Sort.DESCENDING);

        return new RealmResultsData<>(unsavedMessagesResults);
    }

    public void sendMessage(RawMessage rawMessage) {
        UnsavedMessage message = createUnsavedMessage();
        // Text and file path are set only when given; a file-only message keeps whatever text the
        // new UnsavedMessage starts with.
        if (rawMessage.getText() != null) {
            message.setText(rawMessage.getText());
        }
        if (rawMessage.getFile() != null) {
            message.setLocalFilePath(rawMessage.getFile().toString());
        }

        message.setMessageType(rawMessage.getMessageType());
        message.getAddons().addAll(rawMessage.getAddons());

        analytics.trackChatMessageSent(message);

        // Storing the message and moving the conversation run as one transaction, so either both
        // apply or neither does.
        RealmTransactionHandler.commit(context, new CompositeTransaction(
                new CreateOrUpdateTransaction<>(message),
                getMoveConversationToInboxTransaction()
        )).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                // Sending starts only after the message is committed, so the service can find it
                // in the store.
                MessageSendingService.start(context);
            }
        }).always(new AlwaysCallback<Void, BeekeeperServiceException>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, BeekeeperServiceException rejected) {
                // Runs on success and failure alike, so the next send after a commit starts its
                // minor count again at 1.
                minorSequenceId = 0;
            }
        });
    }

    private Realm.Transaction getMoveConversationToInboxTransaction() {
        return new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                Conversation conversation = realm.where(Conversation.class)
                        .equalTo("id", conversationId)
                        .findFirst();

                if (conversation != null) {
                    // A missing conversation is skipped without error; the message is still
                    // stored.
                    conversation.setFolder("inbox");
                    conversation.setTimestamp(0L);
                }
            }
        };
    }

    @NonNull
    private UnsavedMessage createUnsavedMessage() {
        // Each unsaved message gets a fresh UUID as id, this conversation's id, the next sequence
        // id and the current time.
        return new UnsavedMessage(UUIDUtils.createUUID(), conversationId, createSequenceId(), Calendar.getInstance().getTime());
    }

    // Major part (thousands) follows the highest stored sequence, minor part counts messages of the current batch
    private int createSequenceId() {
        RealmResults<UnsavedMessage> unsavedMessages = getRealm().where(UnsavedMessage.class)
                .equalTo("conversationId", conversationId)
                .findAllSorted("sequence", Sort.DESCENDING);

        // Example: highest stored sequence 2003 gives 2003 / 1000 + 1 = 3, so the id becomes 3000
        // + the incremented minor count, such as 3001; with nothing stored the major part is 0 and
        // the first id is 1.
        final int majorSequence = unsavedMessages.isEmpty() ? 0 : unsavedMessages.first().getSequence() / 1000 + 1;

        return majorSequence * 1000 + ++minorSequenceId;
    }

    public void retry(final String unsavedMessageId) {
        // Setting the status to 0 and then starting the service hands the message back to the
        // sending queue; the service starts after every successful commit, even when no message
        // had that id.
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                UnsavedMessage unsavedMessage = getUnsavedMessage(realm, unsavedMessageId);
                if (unsavedMessage != null) {
                    unsavedMessage.setStatus(0);
                }
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                MessageSendingService.start(context);
            }
        });
    }

    public void cancel(final String unsavedMessageId) {
        // Deletes the stored unsaved message by id; an unknown id commits a transaction that
        // changes nothing.
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                UnsavedMessage unsavedMessage = getUnsavedMessage(realm, unsavedMessageId);
                if (unsavedMessage != null) {
                    unsavedMessage.deleteFromRealm();
                }
            }
        });
    }

    private static UnsavedMessage getUnsavedMessage(Realm realm, String id) {
        return realm.where(UnsavedMessage.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * Sorted with the highest id first, control messages included.
     */
    public SingleItemData<Message> getLastMessage() {
        RealmResults<Message> messages = getRealm().where(Message.class)
                .equalTo("conversationId", conversationId)
                .findAllSorted("id", Sort.DESCENDING);

        return new RealmResultsSingleItemData<>(messages);
    }

    public SingleItemData<UnsavedMessage> getLastUnsavedMessage() {
        // Sorted newest creation time first, and by higher sequence where two messages share the
        // same time.
        RealmResults<UnsavedMessage> messages = getRealm().where(UnsavedMessage.class)
                .equalTo("conversationId", conversationId)
                .findAllSorted("created", Sort.DESCENDING, "sequence", Sort.DESCENDING);

        return new RealmResultsSingleItemData<>(messages);
    }

}
