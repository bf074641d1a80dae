/*
 * Builds live, refreshable views of the stored streams and keeps local subscription and unread
 * state in step with the server. The list and single-stream reads wrap Realm queries in data
 * objects. Their update handles fetch from the client and write the response back. List responses
 * are numbered into localPosition, so the stored order follows the server's order.
 * changeSubscription writes the new subscription state locally first, then calls the server, and
 * restores the earlier value if the call fails. markStreamAsRead only zeroes the local unread
 * count.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import retrofit2.Call;

public class StreamController extends AbstractController {

    public StreamController(Context context) {
        super(context);
    }

    /**
     * Passing true includes read-only streams.
     */
    public ListData<Stream> getStreams() {
        return getStreams(true);
    }

    /**
     * Passing false adds a readOnly == false filter, so only writable streams are returned.
     */
    public ListData<Stream> getWritableStreams() {
        return getStreams(false);
    }

    private ListData<Stream> getStreams(final boolean includeReadOnly) {
        // The query is kept as an object, not just run once. The response handler passes this same
        // query, together with the fetched list, to the replace transaction.
        final DatabaseQuery<Stream> query = new DatabaseQuery<Stream>() {
            @Override
            public RealmResults<Stream> run(Realm realm) {
                RealmQuery<Stream> query = realm.where(Stream.class);
                if (!includeReadOnly) {
                    query = query.equalTo("readOnly", false);
                }
                // Sorting by localPosition gives the order written by the response handler below.
                return query.findAllSorted("localPosition");
            }
        };

        RealmResultsData<Stream> result = new RealmResultsData<>(query.run(getRealm()));
        result.setUpdateHandle(new DefaultListUpdateHandle<Stream>() {
            @Override
            public Call<List<Stream>> getInitialCall() {
                return client.streams().getAll();
            }

            @Nullable
            @Override
            public ResponseHandler<List<Stream>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Stream>>() {
                    @Override
                    public Realm.Transaction createTransaction(List<Stream> data) {
                        // Positions follow the server's list order. For example, a response of
                        // three streams stores them at positions 0, 1 and 2.
                        int position = 0;
                        for (Stream stream : data) {
                            stream.setLocalPosition(position++);
                        }
                        return RealmUtils.getReplaceInRealmTransaction(data, query);
                    }
                };
            }
        });
        return result;
    }

    public SingleItemData<Stream> getStream(final int streamId) {
        Realm realm = getRealm();
        // This live result is read again in the response handler to find the copy that is already
        // stored.
        final RealmResults<Stream> stream = realm.where(Stream.class).equalTo("id", streamId).findAll();

        SingleItemData<Stream> result = new RealmResultsSingleItemData<>(stream);
        result.setUpdateHandle(new UpdateHandle<Stream>() {
            @Override
            public Call<Stream> getCall() {
                return client.streams().get(streamId);
            }

            @Override
            public ResponseHandler<Stream> getResponseHandler() {
                return new SimpleResponseHandler<Stream>() {
                    @Override
                    public Realm.Transaction createTransaction(Stream data) {
                        // keep the local position of the stored stream
                        Stream existingStream = stream.isEmpty() ? null : stream.first();
                        // The fetched object's localPosition is never assigned here. Replacing it
                        // without this copy could move the stream within lists sorted by
                        // localPosition. When nothing is stored yet, the fetched value is kept.
                        if (existingStream != null) {
                            data.setLocalPosition(existingStream.getLocalPosition());
                        }
                        return RealmUtils.getReplaceInRealmTransaction(data);
                    }
                };
            }
        });
        return result;
    }

    public Promise<Void, BeekeeperServiceException, Void> changeSubscription(final int streamId, final boolean subscribe) {
        // A Boolean is used instead of a boolean so that null can mean the stream was not stored.
        // In that case there is nothing to restore on failure.
        final Boolean subscribedBefore;
        Stream stream = getStreamById(getRealm(), streamId);
        if (stream != null) {
            subscribedBefore = stream.getSelf().isSubscribed();
            // The local write happens before the request, so observers of the stored stream see
            // the new state before the server answers.
            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    // The stream is looked up again through the transaction's own Realm rather
                    // than reusing the object read from getRealm() above.
                    Stream stream = getStreamById(realm, streamId);
                    if (stream != null) {
                        stream.getSelf().setSubscribed(subscribe);
                    }
                }
            });
        } else {
            subscribedBefore = null;
        }

        // The subscribe flag chooses between the subscribe and unsubscribe endpoints. Both return
        // the updated stream.
        final Call<Stream> call = subscribe ? client.streams().subscribe(streamId) : client.streams().unsubscribe(streamId);
        // On success, the stream returned by the server replaces the stored one.
        return callWithoutResult(call, new SimpleResponseHandler<Stream>() {
            @Override
            public Realm.Transaction createTransaction(Stream data) {
                return RealmUtils.getReplaceInRealmTransaction(data);
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                // On failure, the flag goes back to the value read before the change. If the
                // stream had not been stored, or has since been removed, nothing is written.
                if (subscribedBefore != null) {
                    RealmTransactionHandler.commit(context, new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            Stream stream = getStreamById(realm, streamId);
                            if (stream != null) {
                                stream.getSelf().setSubscribed(subscribedBefore);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null when no stored stream has this id. Every caller checks for that.
     */
    private static Stream getStreamById(Realm realm, int streamId) {
        return realm.where(Stream.class).equalTo("id", streamId).findFirst();
    }

    /**
     * Changes only the local unread count. No request is sent.
     */
    public void markStreamAsRead (final int streamId) {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                Stream stream = realm.where(Stream.class).equalTo("id", streamId).findFirst();
                if (stream != null) {
                    stream.getSelf().setUnread(0);
                }
            }
        });
    }
}
