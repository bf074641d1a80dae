/*
 * Exposes the stored Status record as live single-item data that can be refreshed from the server,
 * and lets callers zero its notification count locally. getStatus wraps a query over the stored
 * Status rows and attaches an update handle whose server response replaces the stored record.
 * resetNotificationCount edits the first stored row in a committed transaction and makes no server
 * call.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Call;

public class StatusController extends AbstractController {

    public StatusController(Context context) {
        super(context);
    }

    public SingleItemData<Status> getStatus() {
        // The query has no filter, so the wrapper reads from every stored Status row.
        RealmResults<Status> status = getRealm().where(Status.class).findAll();

        SingleItemData<Status> result = new RealmResultsSingleItemData<>(status);
        result.setUpdateHandle(new UpdateHandle<Status>() {
            @Override
            public Call<Status> getCall() {
                return client.status().getStatus();
            }

            @Override
            public ResponseHandler<Status> getResponseHandler() {
                return new SimpleResponseHandler<Status>() {
                    @Override
                    public Realm.Transaction createTransaction(Status data) {
                        // The server response replaces the stored Status, and the live results
                        // above then reflect it.
                        return RealmUtils.getReplaceInRealmTransaction(data);
                    }
                };
            }
        });
        return result;
    }


    public void resetNotificationCount() {
        // The change is local only, so a later refresh through getStatus writes whatever count the
        // server returns.
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                // When no Status is stored yet, nothing is written. Only the first row is changed.
                Status status = realm.where(Status.class).findFirst();
                if (status != null) {
                    status.setNotifications(0);
                }
            }
        });
    }

}
