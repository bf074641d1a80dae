/*
 * Reads comments from the local Realm and sends comment actions to the server through the base
 * controller. Like and report apply an optimistic local change first and then send the request. On
 * success the server's comment replaces the local row; on failure the earlier values are written
 * back. Create only records an analytics event, while edit and delete change the database through
 * response handler transactions that are committed before the returned promise resolves.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.dto.CreateComment;
import ch.beekeeper.sdk.core.client.v2.dto.EditComment;
import ch.beekeeper.sdk.core.data.DefaultListUpdateHandle;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;
import ch.beekeeper.sdk.core.utils.UUIDUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import retrofit2.Call;

public class CommentController extends AbstractController {

    /**
     * Maximum number of comments requested when a post's comments are loaded.
     */
    private static final int COMMENTS_LIMIT = 100;

    public CommentController(@NonNull final Context context) {
        super(context);
    }

    @NonNull
    public ListData<Comment> getComments(final int postId) {
        // The same query builds the list and is passed to the replace transaction, so a refresh is
        // scoped to this post's comments.
        final DatabaseQuery<Comment> query = new DatabaseQuery<Comment>() {
            @Override
            public RealmResults<Comment> run(@NonNull Realm realm) {
                return realm.where(Comment.class)
                        .equalTo("postId", postId)
                        .findAllSorted("created", Sort.ASCENDING);
            }
        };

        // The query runs on the controller's own Realm, so the list is usable only until destroy()
        // closes that Realm.
        final ListData<Comment> collection = new RealmResultsData<>(query.run(getRealm()));
        collection.setUpdateHandle(new DefaultListUpdateHandle<Comment>() {

            @Override
            @NonNull
            public Call<List<Comment>> getInitialCall() {
                return client.comments().getAll(postId, COMMENTS_LIMIT);
            }

            @Override
            @Nullable
            public ResponseHandler<List<Comment>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Comment>>() {
                    @Override
                    public Realm.Transaction createTransaction(List<Comment> newComments) {
                        return RealmUtils.getReplaceInRealmTransaction(newComments, query);
                    }
                };
            }
        });
        return collection;
    }

    /**
     * Returns null when the comment is not stored locally.
     */
    @Nullable
    public Comment getComment(final int commentId) {
        return getCommentById(getRealm(), commentId);
    }

    @NonNull
    public Promise<Void, BeekeeperServiceException, Void> likeComment(final int commentId, final boolean like) {
        // The previous state is captured for rollback. It stays null when the comment is not
        // cached, and then nothing is changed locally before or after the request.
        final Boolean wasLiked;
        final Integer wasLikeCount;

        final Comment comment = getCommentById(getRealm(), commentId);
        if (comment != null) {
            wasLiked = comment.isLikedByUser();
            wasLikeCount = comment.getLikeCount();
            // The transaction fetches the comment again in its own Realm instead of using the
            // object read above.
            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    Comment comment = getCommentById(realm, commentId);
                    if (comment != null) {
                        comment.setLikedByUser(like);
                        // The count comes from the value read before the commit and is clamped at
                        // zero: liking at 3 gives 4, and unliking at 0 gives 0, not -1.
                        comment.setLikeCount(Math.max(wasLikeCount + (like ? 1 : -1), 0));
                    }
                }
            });
        } else {
            wasLiked = null;
            wasLikeCount = null;
        }

        // Like and unlike use different endpoints, and both answer with the updated comment.
        final Call<Comment> call = like ? client.comments().like(commentId) : client.comments().unlike(commentId);
        return callWithoutResult(call, new SimpleResponseHandler<Comment>() {
            @Override
            public Realm.Transaction createTransaction(Comment comment) {
                // On success the server's copy overwrites the local row, replacing the optimistic
                // values.
                return RealmUtils.getReplaceInRealmTransaction(comment);
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                // Rollback writes back the captured flag and count.
                RealmTransactionHandler.commit(context, new SafeTransaction() {
                    @Override
                    public void executeSafely(Realm realm) {
                        Comment comment = getCommentById(realm, commentId);
                        if (comment != null) {
                            if (wasLiked != null) {
                                comment.setLikedByUser(wasLiked);
                            }
                            if (wasLikeCount != null) {
                                comment.setLikeCount(wasLikeCount);
                            }
                        }
                    }
                });
            }
        });
    }

    @Nullable
    private static Comment getCommentById(Realm realm, int commentId) {
        return realm.where(Comment.class).equalTo("id", commentId).findFirst();
    }

    @NonNull
    public Promise<Void, BeekeeperServiceException, Void> reportComment(final int commentId) {
        final Boolean wasReported;

        final Comment comment = getCommentById(getRealm(), commentId);
        if (comment != null) {
            wasReported = comment.isReportedByUser();
            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    Comment comment = getCommentById(realm, commentId);
                    if (comment != null) {
                        comment.setReportedByUser(true);
                    }
                }
            });
        } else {
            wasReported = null;
        }

        return callWithoutResult(client.comments().report(commentId), new SimpleResponseHandler<Comment>() {
            @Override
            public Realm.Transaction createTransaction(Comment comment) {
                return RealmUtils.getReplaceInRealmTransaction(comment);
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                if (wasReported != null) {
                    RealmTransactionHandler.commit(context, new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            Comment comment = getCommentById(realm, commentId);
                            if (comment != null) {
                                comment.setReportedByUser(wasReported);
                            }
                        }
                    });
                }
            }
        });
    }

    @NonNull
    public Promise<Void, BeekeeperServiceException, Void> createComment(final int postId, String comment) {
        final CreateComment createComment = new CreateComment(comment, UUIDUtils.createUUID());
        return call(client.comments().create(postId, createComment))
                .then(new DoneFilter<Comment, Void>() {
                    @Override
                    public Void filterDone(Comment result) {
                        analytics.trackCommentCreated(result);
                        return null;
                    }
                });
    }

    @NonNull
    public Promise<Void, BeekeeperServiceException, Void> editComment(final int commentId, String comment) {
        final EditComment editComment = new EditComment(comment);
        return callWithoutResult(client.comments().update(commentId, editComment),
                new SimpleResponseHandler<Comment>() {
                    @Override
                    public Realm.Transaction createTransaction(Comment comment) {
                        // The analytics event fires when the handler builds its transaction, after
                        // the server accepted the edit and before the local row is replaced.
                        analytics.trackCommentEditingCompleted(comment);
                        return RealmUtils.getReplaceInRealmTransaction(comment);
                    }
                });
    }

    @NonNull
    public Promise<Void, BeekeeperServiceException, Void> deleteComment(final int commentId) {
        // The comment is removed locally only after the server confirms the delete.
        return callWithoutResult(client.comments().delete(commentId),
                new SimpleResponseHandler<Void>() {
                    @Override
                    public Realm.Transaction createTransaction(Void result) {
                        return new SafeTransaction() {
                            @Override
                            public void executeSafely(Realm realm) {
                                final Comment comment =
                                        realm.where(Comment.class).equalTo("id", commentId).findFirst();
                                if (comment != null) {
                                    // Decrement count when comment is deleted:
                                    Post post = realm.where(Post.class).equalTo("id", comment.getPostId()).findFirst();
                                    // The comment row is removed only when its post is found
                                    // locally, and then the post's comment count drops by one, for
                                    // example from 5 to 4.
                                    if (post != null) {
                                        post.setCommentCount(post.getCommentCount() - 1);
                                        comment.deleteFromRealm();
                                    }
                                }
                            }
                        };
                    }
                });
    }

}
