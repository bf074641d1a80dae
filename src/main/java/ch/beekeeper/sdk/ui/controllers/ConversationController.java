/*
 * Manages conversations and group members. It hands out live, Realm-backed views of conversation
 * lists, single conversations and group members, and runs the server calls that change them. The
 * read methods return data objects whose update handles fetch a first page, which replaces the
 * matching local rows, and then further pages, which are appended. The write methods send a
 * request through call or callWithoutResult and apply the outcome to the local realm; some, such
 * as markAsRead and mute, also write before the request. The local realm is the shared state:
 * views re-read it, so server results reach them by being written there.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.dto.CreateConversation;
import ch.beekeeper.sdk.core.client.v2.dto.GroupConversationImageUpdate;
import ch.beekeeper.sdk.core.client.v2.dto.MutingOption;
import ch.beekeeper.sdk.core.client.v2.dto.RenamedConversation;
import ch.beekeeper.sdk.core.data.DataUtils;
import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.GroupConversationDetails;
import ch.beekeeper.sdk.core.model.GroupMember;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;

public class ConversationController extends AbstractController {

    /**
     * Page size for conversation lists, passed as the request limit; a reply with at least this
     * many items counts as a full page.
     */
    private static final int CONVERSATIONS_LIMIT = 40;
    /**
     * Page size for group member requests, used the same way as CONVERSATIONS_LIMIT.
     */
    private static final int GROUP_MEMBERS_LIMIT = 20;

    public ConversationController(Context context) {
        super(context);
    }

    public ListData<Conversation> getConversationsInInbox() {
        return getConversations("inbox", true);
    }

    public ListData<Conversation> getConversationsInArchive() {
        return getConversations("archive", true);
    }

    public ListData<Conversation> getConversationsInInboxWithoutSurveys() {
        return getConversations("inbox", false);
    }

    /**
     * Shared by the three public list getters, which pass "inbox" or "archive". When
     * includeSurveys is false, rows whose conversationType is "survey" are left out of the local
     * view.
     */
    private ListData<Conversation> getConversations(final String folder, final boolean includeSurveys) {
        DatabaseQuery<Conversation> query = new DatabaseQuery<Conversation>() {
            @Override
            public RealmResults<Conversation> run(Realm realm) {
                RealmQuery<Conversation> query = realm.where(Conversation.class).equalTo("folder", folder);
                if (!includeSurveys) {
                    query = query.notEqualTo("conversationType", "survey");
                }
                // The view is sorted by modified, newest first, while paging goes by creation date
                // (see getFetchMoreCall).
                return query.findAllSorted("modified", Sort.DESCENDING);
            }
        };
        ListData<Conversation> result = new RealmResultsData<>(query.run(getRealm()));
        result.setUpdateHandle(new DefaultListUpdateHandle<Conversation>() {
            @Override
            public Call<List<Conversation>> getInitialCall() {
                return client.conversations().getAll(folder, CONVERSATIONS_LIMIT);
            }

            @Nullable
            @Override
            public ResponseHandler<List<Conversation>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Conversation>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Conversation> newConversations) {
                        // The replace transaction reuses the query, so the rows it selects (this
                        // folder, minus surveys when asked) are what the first page replaces.
                        return RealmUtils.getReplaceInRealmTransaction(newConversations, query);
                    }

                    @Override
                    public Boolean process(List<Conversation> newConversations) {
                        // True only for a full page: with a limit of 40, a reply of 40
                        // conversations gives true and a reply of 39 gives false.
                        return newConversations.size() >= CONVERSATIONS_LIMIT;
                    }
                };
            }

            @Override
            public Call<List<Conversation>> getFetchMoreCall() {
                // The cursor is the oldest creation date among the rows already held, so the next
                // request asks for conversations created before it. formatDate turns that date
                // into the string the request takes.
                Date beforeDate = DataUtils.getOldestCreationDate(result);
                String dateString = DateUtil.formatDate(beforeDate);
                return client.conversations().getAll(folder, CONVERSATIONS_LIMIT, dateString);
            }

            @Nullable
            @Override
            public ResponseHandler<List<Conversation>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<Conversation>>() {
                    @Override
                    public Realm.Transaction createTransaction(List<Conversation> newConversations) {
                        // Later pages are appended rather than replaced, so rows from earlier
                        // pages stay.
                        return RealmUtils.getAppendInRealmTransaction(newConversations);
                    }

                    @Override
                    public Boolean process(List<Conversation> newConversations) {
                        return newConversations.size() >= CONVERSATIONS_LIMIT;
                    }
                };
            }
        });
        return result;
    }

    /**
     * Uses a RealmResults filtered by id rather than findFirst. The item stays live and picks the
     * conversation up once a refresh stores it, even if it is absent now.
     */
    public SingleItemData<Conversation> getConversation(final int conversationId) {
        Realm realm = getRealm();
        RealmResults<Conversation> conversation = realm.where(Conversation.class).equalTo("id", conversationId).findAll();
        SingleItemData<Conversation> result = new RealmResultsSingleItemData<>(conversation);

        result.setUpdateHandle(new UpdateHandle<Conversation>() {
            @Override
            public Call<Conversation> getCall() {
                return client.conversations().get(conversationId);
            }

            @Override
            public ResponseHandler<Conversation> getResponseHandler() {
                return new SimpleResponseHandler<Conversation>() {
                    @Override
                    public Realm.Transaction createTransaction(Conversation conversation) {
                        // The fetched conversation replaces the stored copy.
                        return RealmUtils.getReplaceInRealmTransaction(conversation);
                    }
                };
            }
        });

        return result;
    }

    /**
     * Resolves with the id of the one-on-one conversation with username, answering from the local
     * realm when it can and from the server otherwise.
     */
    public Promise<Integer, BeekeeperServiceException, Void> getConversationIdForUsername(final String username) {
        final DeferredObject<Integer, BeekeeperServiceException, Void> deferred = new AndroidDeferredObject<>(new DeferredObject<Integer, BeekeeperServiceException, Void>());
        // The local lookup matches the profile field against the username and keeps only
        // one_on_one conversations; if several match, the first one is used.
        RealmResults<Conversation> conversations = getRealm().where(Conversation.class)
                .equalTo("profile", username)
                .equalTo("conversationType", "one_on_one")
                .findAll();

        if (!conversations.isEmpty()) {
            deferred.resolve(conversations.first().getId());
        } else {
            // On a local miss, the server's conversation is stored through the replace transaction
            // and its id resolves the deferred. A failed request rejects it with the service
            // error.
            call(client.conversations().getByUsername(username),
                    new SimpleResponseHandler<Conversation>() {
                        @Override
                        public Realm.Transaction createTransaction(Conversation conversation) {
                            return RealmUtils.getReplaceInRealmTransaction(conversation);
                        }

                        @Override
                        public Boolean process(Conversation result) {
                            deferred.resolve(result.getId());
                            // The id reaches the caller through the deferred, not through this
                            // return value.
                            return false;
                        }
                    }).fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException error) {
                    deferred.reject(error);
                }
            });
        }
        return deferred.promise();
    }

    /**
     * Members are read from the single GroupConversationDetails row with this id, so the list has
     * nothing to show until a refresh has written that row.
     */
    public ListData<GroupMember> getGroupMembers(int conversationId) {
        final Realm realm = getRealm();
        final RealmResults<GroupConversationDetails> groupConversationDetails = realm.where(GroupConversationDetails.class)
                .equalTo("id", conversationId)
                .findAll();
        // getCount returns 0 when the row is missing, but getItem calls first() without that
        // check, so it must only be called for positions below getCount.
        final ListData<GroupMember> result = new ListData<GroupMember>() {
            @Override
            public GroupMember getItem(int position) {
                return groupConversationDetails.first().getMembers().get(position);
            }

            @Override
            public int getCount() {
                return groupConversationDetails.isEmpty() ? 0 : groupConversationDetails.first().getMembers().size();
            }
        };
        // This ListData is built by hand rather than backed by realm results, so this listener
        // forwards each change of the details results to the list's own listeners.
        groupConversationDetails.addChangeListener(new RealmChangeListener<RealmResults<GroupConversationDetails>>() {
            @Override
            public void onChange(RealmResults<GroupConversationDetails> element) {
                result.notifyChangeListeners();
            }
        });

        result.setUpdateHandle(new DefaultListUpdateHandle<GroupMember>() {
            @Override
            public Call<List<GroupMember>> getInitialCall() {
                // The first page starts at offset 0.
                return client.conversations().getGroupMembers(conversationId, 0, GROUP_MEMBERS_LIMIT);
            }

            @Nullable
            @Override
            public ResponseHandler<List<GroupMember>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<GroupMember>>() {

                    @Override
                    public Realm.Transaction createTransaction(final List<GroupMember> newMembers) {
                        // A new details object is built with only the id and the first page of
                        // members. Replacing with it drops any members stored from earlier pages,
                        // so a refresh starts the list over.
                        RealmList<GroupMember> members = new RealmList<>();
                        members.addAll(newMembers);

                        GroupConversationDetails details = new GroupConversationDetails();
                        details.setId(conversationId);
                        details.setMembers(members);

                        return RealmUtils.getReplaceInRealmTransaction(details);
                    }

                    @Override
                    public Boolean process(List<GroupMember> newMembers) {
                        return newMembers.size() >= GROUP_MEMBERS_LIMIT;
                    }
                };
            }

            @Override
            public Call<List<GroupMember>> getFetchMoreCall() {
                // The offset is the number of members already held: after one full page of 20, the
                // next request asks for members from 20 onward.
                return client.conversations().getGroupMembers(conversationId, result.getCount(), GROUP_MEMBERS_LIMIT);
            }

            @Nullable
            @Override
            public ResponseHandler<List<GroupMember>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<GroupMember>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<GroupMember> newMembers) {
                        return new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                // Appends to the stored details row. If that row is missing, the
                                // new members are not stored.
                                GroupConversationDetails groupConversationDetails = realm.where(GroupConversationDetails.class).equalTo("id", conversationId).findFirst();
                                if (groupConversationDetails != null) {
                                    // Both the details and the new members get fresh timestamps
                                    // before the members are copied into the realm and added to
                                    // the list.
                                    RealmUtils.updateTimestamp(groupConversationDetails);
                                    RealmUtils.updateTimestamps(newMembers);

                                    groupConversationDetails.getMembers().addAll(realm.copyToRealm(newMembers));
                                }
                            }
                        };
                    }

                    @Override
                    public Boolean process(List<GroupMember> newMembers) {
                        return newMembers.size() >= GROUP_MEMBERS_LIMIT;
                    }
                };
            }
        });

        return result;
    }

    /**
     * Marks the conversation read locally before the request, so the change shows at once, and
     * marks it again once the server confirms.
     */
    public Promise<Void, BeekeeperServiceException, Void> markAsRead(final int conversationId) {
        markAsReadInRealm(conversationId);
        return call(client.conversations().markAsRead(conversationId))
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        markAsReadInRealm(conversationId);
                    }
                });
    }

    /**
     * Commits through RealmTransactionHandler using the controller's context and zeroes both
     * unread and timestamp. A conversation that is not stored is skipped.
     */
    public void markAsReadInRealm(final int conversationId) {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                Conversation conversation = realm.where(Conversation.class).equalTo("id", conversationId).findFirst();
                if (conversation != null) {
                    conversation.setUnread(0);
                    conversation.setTimestamp(0);
                }
            }
        });
    }

    /**
     * Sends the name, the usernames and the optional groupImage. When the server returns the new
     * conversation, it is created or updated in the local realm.
     */
    public Promise<Conversation, BeekeeperServiceException, Void> createGroupConversation(final String groupName, final Integer groupImage, final String[] usernames) {
        CreateConversation createConversation = new CreateConversation();
        createConversation.name = groupName;
        createConversation.usernames = usernames;
        createConversation.groupImage = groupImage;

        return call(client.conversations().create(createConversation))
                .then(new DoneCallback<Conversation>() {
                    @Override
                    public void onDone(Conversation result) {
                        getRealm().executeTransaction(new CreateOrUpdateTransaction<Conversation>(result));
                    }
                });
    }

    /**
     * The local conversation is removed only after the server confirms leaving. The filter returns
     * null because the promise carries no value.
     */
    public Promise<Void, BeekeeperServiceException, Void> leave(final int conversationId) {
        return call(client.conversations().leave(conversationId))
                .then(new DoneFilter<Void, Void>() {
                    @Override
                    public Void filterDone(Void result) {
                        Conversation conversation = getRealm().where(Conversation.class)
                                .equalTo("id", conversationId)
                                .findFirst();
                        if (conversation != null) {
                            getRealm().executeTransaction(new RemoveTransaction<>(conversation));
                        }
                        return null;
                    }
                });
    }

    /**
     * On success the returned member is not stored; the cached details row only has its timestamp
     * invalidated.
     */
    public Promise<Void, BeekeeperServiceException, Void> addGroupMember(final int conversationId, final String userId) {
        return callWithoutResult(client.conversations().addGroupMember(conversationId, userId), new SimpleResponseHandler<GroupMember>() {
            @Override
            public Realm.Transaction createTransaction(GroupMember result) {
                return new SafeTransaction() {
                    @Override
                    public void executeSafely(Realm realm) {
                        GroupConversationDetails groupConversationDetails = realm.where(GroupConversationDetails.class)
                                .equalTo("id", conversationId)
                                .findFirst();
                        RealmUtils.invalidateTimestamp(groupConversationDetails);
                    }
                };
            }
        });
    }

    /**
     * Sends only the new role. After success, the given member's role is set inside a write
     * transaction, which persists only if groupMember is a managed object of this realm.
     */
    public Promise<Void, BeekeeperServiceException, Void> setGroupMemberRole(final int conversationId, final GroupMember groupMember, final String role) {
        GroupMember changes = new GroupMember();
        changes.setRole(role);

        return call(client.conversations().makeAdmin(conversationId, groupMember.getUser().getId(), changes))
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        getRealm().executeTransaction(new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                groupMember.setRole(role);
                            }
                        });
                    }
                });
    }

    /**
     * After the server removes the member, the same object is removed from the stored details'
     * member list. Nothing changes locally when that row is missing.
     */
    public Promise<Void, BeekeeperServiceException, Void> removeFromGroup(final int conversationId, final GroupMember groupMember) {
        GroupMember changes = new GroupMember();
        changes.setRole("admin");

        return call(client.conversations().removeFromGroup(conversationId, groupMember.getUser().getId()))
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        GroupConversationDetails groupConversationDetails = getRealm().where(GroupConversationDetails.class)
                                .equalTo("id", conversationId)
                                .findFirst();

                        if (groupConversationDetails != null) {
                            final List<GroupMember> groupMembers = groupConversationDetails.getMembers();
                            getRealm().executeTransaction(new SafeTransaction() {
                                @Override
                                public void executeSafely(Realm realm) {
                                    groupMembers.remove(groupMember);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Applies the mute locally first, then sends the request, then replaces the stored
     * conversation with the server's copy. An hours value of 0 means unmute.
     */
    public Promise<Void, BeekeeperServiceException, Void> mute(final int conversationId, final long hours) {
        Realm realm = getRealm();
        final Conversation conversation = realm.where(Conversation.class).equalTo("id", conversationId).findFirst();

        if (conversation != null) {
            realm.executeTransaction(new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    // Zero hours clears both the muted flag and the end time.
                    if (hours == 0) {
                        conversation.setMuted(false);
                        conversation.setMutedUntil(null);
                    } else {
                        Date mutedUntil = new Date();
                        // hours is a long, so the product does not overflow an int: 8 hours adds 8
                        // * 3,600,000 = 28,800,000 ms to the current time.
                        mutedUntil.setTime(mutedUntil.getTime() + hours * 60 * 60 * 1000);
                        conversation.setMuted(true);
                        conversation.setMutedUntil(mutedUntil);
                    }
                }
            });
        }

        Call<Conversation> call;
        // The request follows the same rule: 0 calls unmute, and any other value sends a
        // MutingOption carrying the hours.
        if (hours == 0) {
            call = client.conversations().unmute(conversationId);
        } else {
            MutingOption mutingOption = new MutingOption();
            mutingOption.hours = hours;
            call = client.conversations().mute(conversationId, mutingOption);
        }

        return callWithoutResult(call, new SimpleResponseHandler<Conversation>() {
            @Override
            public Realm.Transaction createTransaction(Conversation newConversation) {
                return RealmUtils.getReplaceInRealmTransaction(newConversation);
            }
        });
    }

    /**
     * The new name reaches the local realm only after the server returns the renamed conversation,
     * which then replaces the stored copy.
     */
    public Promise<Void, BeekeeperServiceException, Void> rename(final int conversationId, String newName) {
        RenamedConversation renamedConversation = new RenamedConversation();
        renamedConversation.id = conversationId;
        renamedConversation.name = newName;

        return callWithoutResult(client.conversations().rename(conversationId, renamedConversation), new SimpleResponseHandler<Conversation>() {
            @Override
            public Realm.Transaction createTransaction(Conversation newConversation) {
                return RealmUtils.getReplaceInRealmTransaction(newConversation);
            }
        });
    }

    /**
     * As with rename, the local copy changes only when the server's updated conversation replaces
     * it.
     */
    public Promise<Void, BeekeeperServiceException, Void> changeGroupImage(int conversationId, int imageId) {
        GroupConversationImageUpdate updatedConversation = new GroupConversationImageUpdate();
        updatedConversation.id = conversationId;
        updatedConversation.groupImage = imageId;

        return callWithoutResult(client.conversations().updateGroupImage(conversationId, updatedConversation), new SimpleResponseHandler<Conversation>() {
            @Override
            public Realm.Transaction createTransaction(Conversation newConversation) {
                return RealmUtils.getReplaceInRealmTransaction(newConversation);
            }
        });
    }

    /**
     * The archive flag picks between the archive and unarchive requests. The matching analytics
     * event is recorded when the response is turned into a transaction, and the returned
     * conversation then replaces the local one.
     */
    public Promise<Void, BeekeeperServiceException, Void> archive(int conversationId, final boolean archive) {
        return callWithoutResult(archive ? client.conversations().archive(conversationId)
                : client.conversations().unarchive(conversationId), new SimpleResponseHandler<Conversation>() {
            @Override
            public Realm.Transaction createTransaction(Conversation newConversation) {
                if (archive) {
                    analytics.trackConversationArchived(newConversation);
                } else {
                    analytics.trackConversationUnarchived(newConversation);
                }
                return RealmUtils.getReplaceInRealmTransaction(newConversation);
            }
        });
    }

    /**
     * The ids are joined with commas, so [3, 7] becomes "3,7". After success each stored
     * conversation is moved to "archive" or "inbox", and ids that are not stored are skipped.
     */
    public Promise<Void, BeekeeperServiceException, Void> archiveAll(final Collection<Integer> conversationIds, final boolean archive) {
        String ids = TextUtils.join(",", conversationIds);
        final String folder = archive ? "archive" : "inbox";
        Call call = archive ? client.conversations().archiveAll(ids) : client.conversations().unarchiveAll(ids);
        return callWithoutResult(call, new SimpleResponseHandler<Void>() {
                    @Override
                    public Realm.Transaction createTransaction(Void aVoid) {
                        if (archive) {
                            analytics.trackConversationsArchived(conversationIds.size());
                        } else {
                            analytics.trackConversationsUnarchived(conversationIds.size());
                        }
                        return new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                for (Integer id : conversationIds) {
                                    Conversation conversation = realm.where(Conversation.class).equalTo("id", id).findFirst();
                                    if (conversation != null) {
                                        conversation.setFolder(folder);
                                    }
                                }
                            }
                        };
                    }
                }
        );
    }

    /**
     * The ids are joined the same way as in archiveAll. After success each stored conversation
     * gets unread set to 1 when unread is true and 0 otherwise, and ids that are not stored are
     * skipped.
     */
    public Promise<Void, BeekeeperServiceException, Void> markAllAsReadOrUnread(Collection<Integer> conversationIds, final boolean unread) {
        String ids = TextUtils.join(",", conversationIds);
        return callWithoutResult(unread ? client.conversations().markAllAsUnread(ids)
                        : client.conversations().markAllAsRead(ids),
                new SimpleResponseHandler<Void>() {
                    @Override
                    public Realm.Transaction createTransaction(Void aVoid) {
                        analytics.trackConversationsMarkedAsRead(conversationIds.size());
                        return new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                for (Integer id : conversationIds) {
                                    Conversation conversation = realm.where(Conversation.class).equalTo("id", id).findFirst();
                                    if (conversation != null) {
                                        conversation.setUnread(unread ? 1 : 0);
                                    }
                                }
                            }
                        };
                    }
                });
    }
}
