/*
 * Loads and updates the signed-in user through a Realm-backed cache and the users service.
 * getCurrentUser pairs a local lookup, keyed by the user id held in preferences, with an update
 * handle whose response handler stores the fetched id, tells analytics and replaces the cached
 * user. updateUser and updatePassword send changes to the service through callWithoutResult. A
 * user update also refreshes the cached copy and invalidates the matching profile's timestamp, all
 * in one Realm transaction.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.dto.PasswordUpdate;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;

import javax.inject.Inject;

import org.jdeferred.Promise;

import retrofit2.Call;

public class UserController extends AbstractController {
    /**
     * Injected; must be set before a current-user response arrives, because the response handler
     * passes the new user to it.
     */
    @Inject
    Analytics analytics;

    /**
     * Injected source of the signed-in user id; getItem reads it on every call, and the update
     * handler writes it.
     */
    @Inject
    BeekeeperPreferences preferences;

    public UserController(Context context) {
        super(context);
    }

    /**
     * Builds a data holder whose item is read from the controller's realm each time getItem runs,
     * so the item reflects whatever the last refresh stored.
     */
    public SingleItemData<User> getCurrentUser() {
        final Realm realm = getRealm();

        SingleItemData<User> result = new SingleItemData<User>() {
            @Override
            public User getItem() {
                User user = null;

                // An empty stored id means no user is known yet, so getItem returns null without
                // querying.
                if (!preferences.getUserId().isEmpty()) {
                    RealmResults<User> users = realm.where(User.class).equalTo("id", preferences.getUserId()).findAll();
                    // A stored id with no matching row, such as before the first fetch completes,
                    // also yields null.
                    if (!users.isEmpty()) {
                        user = users.first();
                    }
                }

                return user;
            }
        };

        result.setUpdateHandle(new UpdateHandle<User>() {
            @Override
            public Call<User> getCall() {
                return client.users().getCurrentUser();
            }

            @Override
            public ResponseHandler<User> getResponseHandler() {
                return new SimpleResponseHandler<User>() {
                    @Override
                    public Realm.Transaction createTransaction(User newUser) {
                        preferences.setUserId(newUser.getId());
                        analytics.setUser(newUser);
                        return RealmUtils.getReplaceInRealmTransaction(newUser);
                    }
                };
            }
        });

        return result;
    }

    /**
     * Sends old and new password together and resolves with no value; nothing local is changed.
     */
    public Promise<Void, BeekeeperServiceException, Void> updatePassword(String oldPassword, String newPassword) {
        PasswordUpdate passwordUpdate = new PasswordUpdate(oldPassword, newPassword);
        return callWithoutResult(client.users().updatePassword(passwordUpdate));
    }

    public Promise<Void, BeekeeperServiceException, Void> updateUser(User user) {
        return callWithoutResult(client.users().updateCurrentUser(user), new SimpleResponseHandler<User>() {
            @Override
            public Realm.Transaction createTransaction(final User newUser) {
                // The profile found under the new name is invalidated first, then the returned
                // user replaces the cached one, both inside a single transaction.
                return new CompositeTransaction(
                        new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                invalidateProfileCache(realm, newUser.getName());
                            }
                        },
                        RealmUtils.getReplaceInRealmTransaction(newUser)
                );
            }
        });
    }

    /**
     * Only the first profile whose name equals userName is passed on, so profiles are matched by
     * display name rather than by id.
     */
    private void invalidateProfileCache(Realm realm, String userName) {
        final Profile profile = realm.where(Profile.class).equalTo("name", userName).findFirst();
        RealmUtils.invalidateTimestamp(profile);
    }

    /**
     * Hands the given user and this controller's realm to RealmUtils.detachFromRealm and returns
     * its result.
     */
    public User getDetachedUser(User user) {
        return RealmUtils.detachFromRealm(getRealm(), user);
    }
}
