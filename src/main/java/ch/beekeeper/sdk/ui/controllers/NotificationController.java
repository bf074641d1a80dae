/*
 * Shows the user's notifications from the local Realm store, newest first, and keeps them in step
 * with the server in pages of 15. The first page replaces the stored notifications through the
 * same query that backs the list, while older pages, requested before the oldest loaded creation
 * date, are appended. markAsOpenedInRealm flags one notification locally, and markAllOpened flags
 * all stored ones locally and also asks the server to mark them opened.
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
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

import org.jdeferred.Promise;

import retrofit2.Call;

public class NotificationController extends AbstractController {

    /**
     * Page size for both the first and the older-page requests.
     */
    private static final int NOTIFICATIONS_LIMIT = 15;

    public NotificationController(Context context) {
        super(context);
    }

    public ListData<Notification> getNotifications() {
        // Kept as one query object so the list and the replace step of the first page work on
        // exactly the same set of notifications.
        final DatabaseQuery<Notification> query = new DatabaseQuery<Notification>() {
            @Override
            public RealmResults<Notification> run(Realm realm) {
                return realm.where(Notification.class)
                        .findAllSorted("created", Sort.DESCENDING);
            }
        };

        final ListData<Notification> result = new RealmResultsData<>(query.run(getRealm()));
        result.setUpdateHandle(new DefaultListUpdateHandle<Notification>() {
            @Override
            @NonNull
            public Call<List<Notification>> getInitialCall() {
                return client.notifications().getNotifications(NOTIFICATIONS_LIMIT);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Notification>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Notification>>() {
                    @Override
                    public Realm.Transaction createTransaction(List<Notification> newNotifications) {
                        // The first page goes through the shared query for the replace, so
                        // notifications from earlier sessions that are not in it are not simply
                        // kept alongside it.
                        return RealmUtils.getReplaceInRealmTransaction(newNotifications, query);
                    }

                    @Override
                    public Boolean process(List<Notification> newNotifications) {
                        // True only for a full page: 15 notifications returns true and 14 returns
                        // false.
                        return newNotifications.size() >= NOTIFICATIONS_LIMIT;
                    }
                };
            }

            @Override
            @NonNull
            public Call<List<Notification>> getFetchMoreCall() {
                // Uses the oldest creation date in the current list as the cursor, so each request
                // asks for the 15 notifications created before it.
                Date beforeDate = DataUtils.getOldestCreationDate(result);
                String dateString = DateUtil.formatDate(beforeDate);

                return client.notifications().getNotifications(NOTIFICATIONS_LIMIT, dateString);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Notification>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<Notification>>() {
                    @Override
                    public Realm.Transaction createTransaction(List<Notification> newNotifications) {
                        // Older pages are appended, leaving the notifications already loaded in
                        // place.
                        return RealmUtils.getAppendInRealmTransaction(newNotifications);
                    }

                    @Override
                    public Boolean process(List<Notification> newNotifications) {
                        return newNotifications.size() >= NOTIFICATIONS_LIMIT;
                    }
                };
            }
        });

        return result;
    }

    /**
     * Changes only the local store; no server call is made, and an unknown id leaves everything
     * unchanged.
     */
    public void markAsOpenedInRealm(final int notificationId) {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                Notification notification = realm.where(Notification.class)
                        .equalTo("id", notificationId)
                        .findFirst();

                if (notification != null) {
                    notification.setOpened(true);
                }
            }
        });
    }

    public Promise<Void, BeekeeperServiceException, Void> markAllOpened() {
        // The local update is committed without waiting for the server; the two are not chained,
        // so the stored flags stay set even if the server call fails.
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                RealmResults<Notification> notifications = realm.where(Notification.class).findAll();
                for (Notification notification : notifications) {
                    notification.setOpened(true);
                }
            }
        });

        // The returned promise follows only the server request, not the local commit above.
        return call(client.notifications().markAllOpened());
    }

}
