/*
 * Provides cached, refreshable translations of single posts and comments into the device language,
 * and lets callers drop the cached copies. The target language is read once in the constructor,
 * and every request made by this instance uses it. The get methods wrap a Realm query by id with
 * an update handle whose response replaces the stored translation. The delete methods commit a
 * delete-if-exists transaction for one id.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;

import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;
import ch.beekeeper.sdk.ui.utils.LanguageUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import retrofit2.Call;

public class TranslationController extends AbstractController {
    /**
     * Captured at construction, so this instance does not pick up a later change of the device
     * language.
     */
    private final String targetLanguage;

    public TranslationController(Context context) {
        super(context);
        targetLanguage = LanguageUtils.INSTANCE.getDeviceLanguage(context);
    }

    public SingleItemData<PostTranslation> getPostTranslation(final int postId) {
        // The lookup filters only by id, not by language. A stored translation for this post is
        // shown whatever language it was fetched in, until a refresh replaces it.
        RealmResults<PostTranslation> results = getRealm().where(PostTranslation.class)
                .equalTo("id", postId).findAll();

        SingleItemData<PostTranslation> result = new RealmResultsSingleItemData<>(results);
        result.setUpdateHandle(new UpdateHandle<PostTranslation>() {
            @Override
            public Call<PostTranslation> getCall() {
                // The post id and the captured target language are sent. The response replaces the
                // cached row.
                return client.translations().getPostTranslation(postId, targetLanguage);
            }

            @Override
            public ResponseHandler<PostTranslation> getResponseHandler() {
                return new SimpleResponseHandler<PostTranslation>() {
                    @Override
                    public Realm.Transaction createTransaction(PostTranslation data) {
                        return RealmUtils.getReplaceInRealmTransaction(data);
                    }
                };
            }
        });

        return result;
    }

    public SingleItemData<CommentTranslation> getCommentTranslation(final int commentId) {
        // Same id-only lookup as for posts, applied to comment translations.
        RealmResults<CommentTranslation> results = getRealm().where(CommentTranslation.class)
                .equalTo("id", commentId).findAll();

        SingleItemData<CommentTranslation> result = new RealmResultsSingleItemData<>(results);
        result.setUpdateHandle(new UpdateHandle<CommentTranslation>() {
            @Override
            public Call<CommentTranslation> getCall() {
                return client.translations().getCommentTranslation(commentId, targetLanguage);
            }

            @Override
            public ResponseHandler<CommentTranslation> getResponseHandler() {
                return new SimpleResponseHandler<CommentTranslation>() {
                    @Override
                    public Realm.Transaction createTransaction(CommentTranslation data) {
                        return RealmUtils.getReplaceInRealmTransaction(data);
                    }
                };
            }
        });

        return result;
    }

    public void deletePostTranslation(final int postId) {
        // Only the local copy is removed, and no request is sent. A later getPostTranslation
        // refresh fetches it again.
        RealmTransactionHandler.commit(context, RealmUtils.getDeleteIfExistsTransaction(PostTranslation.class, "id", postId));
    }

    public void deleteCommentTranslation(final int commentId) {
        RealmTransactionHandler.commit(context, RealmUtils.getDeleteIfExistsTransaction(CommentTranslation.class, "id", commentId));
    }
}
