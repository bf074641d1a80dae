/*
 * Reads profiles from Realm as live data and attaches update handles that refresh them from the
 * profiles API. A single profile is matched by user name ignoring case. A fetched profile is
 * enriched with the response's activity and relationship flags, marked complete, and replaces the
 * stored copy. Profile lists load in pages of PROFILES_LIMIT. A search string routes the list to
 * the in-memory realm, while a plain listing uses the persistent realm and first empties the
 * in-memory one. Each page handler reports whether a full page came back, which signals that more
 * may follow.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.dto.ProfileWrapper;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.ListUpdateHandle;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import retrofit2.Call;

/**
 * Controller class provides access to {@link Profile} and related entities
 */
public class ProfileController extends AbstractController {

    /**
     * Page size for every profile request; a response of exactly this many items is taken as a
     * sign that more pages exist.
     */
    private static final int PROFILES_LIMIT = 40;

    public ProfileController(Context context) {
        super(context);
    }

    /**
     * Retrieves a profile by user name
     *
     * @param username user name
     * @return SingleItemData of profile
     */
    public SingleItemData<Profile> getProfile(final String username) {
        final Realm realm = getRealm();
        // The result set can hold more than one row; RealmResultsSingleItemData presents it as one
        // item.
        RealmResults<Profile> profile = realm.where(Profile.class)
                .equalTo("name", username, Case.INSENSITIVE).findAll();
        SingleItemData<Profile> result = new RealmResultsSingleItemData<>(profile);
        result.setUpdateHandle(new UpdateHandle<ProfileWrapper>() {
            @Override
            public Call<ProfileWrapper> getCall() {
                return client.profiles().get(username);
            }

            @Override
            public ResponseHandler<ProfileWrapper> getResponseHandler() {
                return new SimpleResponseHandler<ProfileWrapper>() {
                    @Override
                    public Realm.Transaction createTransaction(ProfileWrapper newProfile) {
                        // The wrapper's extra fields are copied onto the embedded profile before
                        // it replaces the stored one. Setting complete marks a profile that came
                        // from this full lookup.
                        Profile user = newProfile.user;
                        user.setLastActive(newProfile.getLatestActivity());
                        user.setManagedByMe(newProfile.self.isManagedByMe);
                        user.setMe(newProfile.self.isMe);
                        user.setComplete(true);
                        return RealmUtils.getReplaceInRealmTransaction(user);
                    }
                };
            }
        });
        return result;
    }

    /**
     * Retrieves profiles, optionally searches with search string {@code query}.
     *
     * @param query optional search string, can be null
     * @return ListData containing all matching profiles
     */
    public ListData<Profile> getProfiles(@Nullable String query) {
        // Delegates with an empty excluded name.
        return getProfiles(query, "");
    }

    /**
     * Retrieves profiles, optionally searches with search string {@code queryString}.
     *
     * @param  queryString optional search string, can be null
     * @param  excludedProfile user name of a profile to leave out
     * @return ListData containing all matching profiles
     */
    public ListData<Profile> getProfiles(@Nullable final String queryString, String excludedProfile) {
        // The presence of a search string decides three things together: which realm holds the
        // list, the realm type reported to the handlers, and the search flag sent to the API.
        final boolean usesQueryString = queryString != null;
        Realm realm = usesQueryString ? getInMemoryRealm() : getRealm();
        final int realmType = usesQueryString ? 0 : 1;

        // Search results are kept only in the in-memory realm. A plain listing discards all of
        // them, so an old search cannot leak into a new one.
        if (queryString == null) {
            clearSearchCache();
        }

        final DatabaseQuery<Profile> query = new DatabaseQuery<Profile>() {
            @Override
            public RealmResults<Profile> run(Realm realm) {
                // Profiles whose name equals excludedProfile, ignoring case, are left out; the
                // rest are sorted by display name.
                return realm.where(Profile.class)
                        .notEqualTo("name", excludedProfile, Case.INSENSITIVE)
                        .findAllSorted("displayName", Sort.ASCENDING);
            }
        };
        final ListData<Profile> result = new RealmResultsData<>(query.run(realm));
        result.setUpdateHandle(new ListUpdateHandle<Profile>() {

            @Override
            public Call<List<Profile>> getInitialCall() {
                // The first page always starts at offset 0; queryString may be null here for a
                // plain listing.
                return client.profiles().getAll(0, PROFILES_LIMIT, queryString, usesQueryString);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Profile>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Profile>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Profile> newProfiles) {
                        // The first page replaces the rows the list query matches, while a later
                        // page is appended instead.
                        return RealmUtils.getReplaceInRealmTransaction(newProfiles, query);
                    }

                    @Override
                    public int getRealmType() {
                        return realmType;
                    }

                    @Override
                    public Boolean process(List<Profile> newProfiles) {
                        // Returns true only for a full page. For example, 40 profiles give true
                        // and 17 give false, which ends paging.
                        return newProfiles.size() >= PROFILES_LIMIT;
                    }
                };
            }

            @Override
            public Call<List<Profile>> getFetchMoreCall() {
                // The next offset is the number of items already in the list. After one full page
                // it is 40, so the request asks for items 40 to 79.
                int offset = result.getCount();
                return client.profiles().getAll(offset, PROFILES_LIMIT, queryString, usesQueryString);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Profile>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<Profile>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Profile> newProfiles) {
                        return RealmUtils.getAppendInRealmTransaction(newProfiles);
                    }

                    @Override
                    public int getRealmType() {
                        return realmType;
                    }

                    @Override
                    public Boolean process(List<Profile> newProfiles) {
                        return newProfiles.size() >= PROFILES_LIMIT;
                    }
                };
            }
        });
        return result;
    }


    /**
     * Deletes every object in the in-memory realm, not only profiles.
     */
    private void clearSearchCache() {
        getInMemoryRealm().executeTransaction(new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                realm.deleteAll();
            }
        });
    }
}
