/*
 * Builds a live list of Profile objects for a comment's likers and attaches a network refresh to
 * it. The list reads Profile rows from the in-memory realm, ordered by displayName. Its update
 * handle fetches the likes for the given comment and writes them back through a replace
 * transaction bound to the same query, so the list's realm results change to match the fetched
 * profiles.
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
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import retrofit2.Call;

public class CommentLikesProfileController extends AbstractController {

    public CommentLikesProfileController(Context context) {
        super(context);
    }

    public ListData<Profile> getCommentLikes(int commentId) {
        // The query object is kept so that the same selection serves both the first read and the
        // replace transaction below, which keeps the list and the rows being replaced in step.
        DatabaseQuery<Profile> query = new DatabaseQuery<Profile>() {
            @Override
            public RealmResults<Profile> run(Realm realm) {
                RealmQuery<Profile> query = realm.where(Profile.class);
                return query.findAllSorted("displayName", Sort.ASCENDING);
            }
        };
        // Runs the query against the in-memory realm, not the realm that getRealm() returns.
        ListData<Profile> result = new RealmResultsData<>(query.run(getInMemoryRealm()));
        result.setUpdateHandle(new DefaultListUpdateHandle<Profile>() {
            @Override
            public Call<List<Profile>> getInitialCall() {
                return client.comments().getLikes(commentId);
            }

            @Nullable
            @Override
            public ResponseHandler<List<Profile>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Profile>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Profile> newProfiles) {
                        return RealmUtils.getReplaceInRealmTransaction(newProfiles, query);
                    }

                    @Override
                    public int getRealmType() {
                        return 0;
                    }
                };
            }
        });
        return result;
    }
}
