/*
 * Provides a live, display-name-sorted list of profiles held in the in-memory realm. Its update
 * handle loads the profiles that liked the given post from the posts API. The first response
 * replaces whatever the local query matches with the fetched profiles. The local query itself has
 * no post filter: it selects every Profile in that realm.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import retrofit2.Call;

/**
 * Controller class provides access to likes profiles of {@link ch.beekeeper.sdk.core.model.Post "Post"}
 */
public class PostLikesProfileController extends AbstractController {

    public PostLikesProfileController(Context context) {
        super(context);
    }

    /**
     * Retrieves profiles who liked a Post
     *
     * @param postId Id of post
     * @return ListData
     */
    public ListData<Profile> getPostLikes(int postId) {
        // The same query object serves both for the initial list and for deciding which rows the
        // server response replaces.
        DatabaseQuery<Profile> query = new DatabaseQuery<Profile>() {
            @Override
            public RealmResults<Profile> run(Realm realm) {
                return realm.where(Profile.class)
                        .findAllSorted("displayName", Sort.ASCENDING);
            }
        };
        ListData<Profile> result = new RealmResultsData<>(query.run(getInMemoryRealm()));
        result.setUpdateHandle(new DefaultListUpdateHandle<Profile>() {

            @Override
            public Call<List<Profile>> getInitialCall() {
                // Only an initial call is defined for this list.
                return client.posts().getLikes(postId);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Profile>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Profile>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Profile> newProfiles) {
                        return RealmUtils.getReplaceInRealmTransaction(newProfiles, query);
                    }

                    @Override
                    public int getRealmType() {
                        // Matches the value ProfileController returns for search results, which it
                        // keeps in the in-memory realm.
                        return 0;
                    }
                };
            }

        });
        return result;
    }


}
