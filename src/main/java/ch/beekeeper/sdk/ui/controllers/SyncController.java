/*
 * Fetches incremental sync data since the last stored sync time and merges it into the local
 * store. getSync reads the stored Sync row, derives a "since" date from it, and attaches an update
 * handle that requests changes since that date. The response appends its posts, comments,
 * notifications and conversations, and it replaces the stored Sync record, which holds the time
 * used by the next getSync call.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.model.Sync;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

import retrofit2.Call;

public class SyncController extends AbstractController {

    public SyncController(Context context) {
        super(context);
    }

    public SingleItemData<Sync> getSync() {
        Realm realm = getRealm();
        final RealmResults<Sync> sync = realm.where(Sync.class).findAll();

        // With no stored Sync, the date is the epoch, new Date(0), so the first request asks for
        // everything. The date is captured once per getSync call, so repeated refreshes through
        // the same handle reuse it.
        final Date since = sync.isEmpty() ? new Date(0) : sync.first().getSyncedAt();

        final SingleItemData<Sync> result = new RealmResultsSingleItemData<>(sync);
        result.setUpdateHandle(new UpdateHandle<Sync>() {
            @Override
            public Call<Sync> getCall() {
                String date = DateUtil.formatDate(since);
                return client.sync().getSync(date);
            }

            @Override
            public ResponseHandler<Sync> getResponseHandler() {
                return new SimpleResponseHandler<Sync>() {
                    @Override
                    public Realm.Transaction createTransaction(Sync data) {
                        // The four collections are appended, not replaced, so items from earlier
                        // syncs stay stored. The Sync record itself is replaced, which stores the
                        // response's syncedAt for the next getSync.
                        return new CompositeTransaction(RealmUtils.getAppendInRealmTransaction(data.getPosts()),
                                                        RealmUtils.getAppendInRealmTransaction(data.getComments()),
                                                        RealmUtils.getAppendInRealmTransaction(data.getNotifications()),
                                                        RealmUtils.getAppendInRealmTransaction(data.getConversations()),
                                                        RealmUtils.getReplaceInRealmTransaction(data));
                    }
                };
            }
        });
        return result;
    }
}
