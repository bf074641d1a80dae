/*
 * Keeps a local Realm store of posts in step with the posts service and hands live, Realm-backed
 * data to callers. The read methods return data objects with an update handle that names the
 * network call to make and how to write its response into Realm. Post lists load a first page that
 * replaces stored published posts, then append older pages using the date of the oldest stored
 * published, non-sticky post as the cursor. Like, subscribe and report change the stored post
 * before the request and restore the earlier values if it fails. Create, edit, vote and pending
 * loads write the server's answer, and delete removes local rows only after the server succeeds.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.dto.CreatePost;
import ch.beekeeper.sdk.core.client.v2.dto.EditPost;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.ListUpdateHandle;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.data.UpdateHandle;
import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.core.utils.SimpleResponseHandler;
import ch.beekeeper.sdk.core.utils.UUIDUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import retrofit2.Call;

public class PostController extends AbstractController {

    /**
     * Page size for the first request and for every fetch-more request. A response holding at
     * least this many posts is taken to mean more pages may exist.
     */
    private static final int POSTS_LIMIT = 20;

    public PostController(Context context) {
        super(context);
    }

    /**
     * Returns a live view over all stored posts with this id, so callers see the cached copy at
     * once and the refreshed one after the update handle runs.
     */
    public SingleItemData<Post> getPost(final int postId) {
        Realm realm = getRealm();

        RealmResults<Post> post = realm.where(Post.class)
                .equalTo("id", postId)
                .findAll();

        SingleItemData<Post> result = new RealmResultsSingleItemData<>(post);

        result.setUpdateHandle(new UpdateHandle<Post>() {

            @Override
            public Call<Post> getCall() {
                // The second argument is passed through unchanged. The response replaces the
                // stored copy of the post in full.
                return client.posts().get(postId, 0);
            }

            @Override
            public ResponseHandler<Post> getResponseHandler() {
                return new SimpleResponseHandler<Post>() {

                    @Override
                    public Realm.Transaction createTransaction(Post post) {
                        return RealmUtils.getReplaceInRealmTransaction(post);
                    }

                };
            }

        });

        return result;
    }

    /**
     * Builds the list for one stream, optionally narrowed to a label, with an update handle for
     * the first page and for older pages.
     */
    public ListData<Post> getPosts(final int streamId, final String label) {
        DatabaseQuery<Post> query = new DatabaseQuery<Post>() {

            @Override
            public RealmResults<Post> run(Realm realm) {
                RealmQuery<Post> query = realm.where(Post.class)
                        .equalTo("streamId", streamId);

                // Filter by label (if exists)
                query = withLabel(query, label);

                // Sorting: status > sticky > date
                String[] sortingFields = {"status", "sticky", "created"};
                // Sorting is by status ascending first. Within a status, sticky posts (true) come
                // before others, and within each group the newest post comes first.
                Sort[] sortingOrders = {Sort.ASCENDING, Sort.DESCENDING, Sort.DESCENDING};

                return query.findAllSorted(sortingFields, sortingOrders);
            }

        };

        // This only covers published posts of this stream and label. Replacing the first page with it
        // removes published posts the server no longer returns, while prepared or pending posts of
        // the same stream stay untouched.
        final DatabaseQuery<Post> deletionQuery = new DatabaseQuery<Post>() {

            @Override
            public RealmResults<Post> run(Realm realm) {
                RealmQuery<Post> query = realm.where(Post.class)
                        .equalTo("status", "published")
                        .equalTo("streamId", streamId);

                // The label filter matches the display query. Without it, loading a labelled first
                // page would delete published posts of other labels that this response never
                // includes.
                return withLabel(query, label).findAll();
            }

        };

        // The query runs once on the controller's Realm. The resulting RealmResults stays live, so
        // later writes by the update handles show up in the returned list without running it
        // again.
        RealmResults<Post> posts = query.run(getRealm());

        ListData<Post> result = new RealmResultsData<>(posts);

        result.setUpdateHandle(new ListUpdateHandle<Post>() {

            @Override
            public Call<List<Post>> getInitialCall() {
                return client.posts().getAll(streamId, label, POSTS_LIMIT);
            }

            @Nullable
            @Override
            public ResponseHandler<List<Post>> getInitialResponseHandler() {
                return new SimpleResponseHandler<List<Post>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Post> newPosts) {
                        // Both parts run in the order listed: the stream's unread count is reset,
                        // then stored published posts in scope are swapped for the new page.
                        return new CompositeTransaction(
                                // Mark as read
                                getMarkStreamAsReadTransaction(streamId),
                                // Remove deleted posts
                                RealmUtils.getReplaceInRealmTransaction(newPosts, deletionQuery)
                        );
                    }

                    @Override
                    public Boolean process(List<Post> newPosts) {
                        // For example, a full page of 20 gives true and a page of 19 gives false.
                        // An exact final page of 20 reports true once more, and the next fetch
                        // then returns fewer posts.
                        return newPosts.size() >= POSTS_LIMIT;
                    }

                };
            }

            @Override
            public Call<List<Post>> getFetchMoreCall() {
                // The cursor comes from stored published, non-sticky posts only, so pinned posts
                // never set the paging date. Sorting by created ascending puts the oldest such
                // post first.
                RealmQuery<Post> postsQuery = getRealm().where(Post.class)
                        .equalTo("status", "published")
                        .equalTo("streamId", streamId)
                        .equalTo("sticky", false);
                RealmResults<Post> posts = withLabel(postsQuery, label).findAllSorted("created", Sort.ASCENDING);

                // With no matching stored post, the current time is used, so the request starts
                // from now.
                String dateString = DateUtil.formatDate(posts.isEmpty() ? new Date() : posts.first().getDate());

                return client.posts().getAll(streamId, label, dateString, POSTS_LIMIT);
            }

            @Nullable
            @Override
            public ResponseHandler<List<Post>> getFetchMoreResponseHandler() {
                return new SimpleResponseHandler<List<Post>>() {

                    @Override
                    public Realm.Transaction createTransaction(List<Post> newPosts) {
                        // Appending keeps every row already stored; unlike the first page, nothing
                        // is deleted here.
                        return RealmUtils.getAppendInRealmTransaction(newPosts);
                    }

                    @Override
                    public Boolean process(List<Post> newPosts) {
                        return newPosts.size() >= POSTS_LIMIT;
                    }

                };
            }

        });

        return result;
    }

    /**
     * Narrows the query to posts with the label, when one is given. The label is trimmed,
     * upper-cased with Locale.US and padded with a space on both sides. The match therefore has to
     * be a whole token inside "uppercaseLabels", so "NEWS" does not match a stored " NEWSLETTER ".
     * Locale.US keeps the upper-casing the same on every device locale.
     */
    private static RealmQuery<Post> withLabel(RealmQuery<Post> query, @Nullable String label) {
        // TextUtils.isEmpty treats both null and "" as no label, and the query comes back
        // unchanged.
        if (TextUtils.isEmpty(label)) {
            return query;
        }
        return query.contains("uppercaseLabels", " " + label.trim().toUpperCase(Locale.US) + " ");
    }

    /**
     * Sets the unread count to zero on the stream reached through getSelf. If the stream is not
     * stored, the transaction changes nothing.
     */
    private static Realm.Transaction getMarkStreamAsReadTransaction(final int streamId) {
        return new SafeTransaction() {

            @Override
            public void executeSafely(Realm realm) {
                Stream stream = realm.where(Stream.class)
                        .equalTo("id", streamId)
                        .findFirst();

                if (stream != null) {
                    stream.getSelf().setUnread(0);
                }
            }

        };
    }

    /**
     * Replaces this stream's stored posts with status "prepared" by the server's pending list.
     * Published posts are left untouched, so this and the first-page load never delete each
     * other's rows.
     */
    public Promise<Void, BeekeeperServiceException, Void> loadPendingPosts(int streamId) {
        return callWithoutResult(client.posts().getPending(streamId), new SimpleResponseHandler<List<Post>>() {

            @Override
            public Realm.Transaction createTransaction(List<Post> pendingPosts) {
                return RealmUtils.getReplaceInRealmTransaction(pendingPosts, new DatabaseQuery<Post>() {

                    @Override
                    public RealmResults<Post> run(Realm realm) {
                        return realm.where(Post.class)
                                .equalTo("streamId", streamId)
                                .equalTo("status", "prepared")
                                .findAll();
                    }

                });
            }

        });
    }

    /**
     * A fresh UUID is made on every call and sent with the post data. The analytics event fires
     * when the response is turned into a transaction, so it fires only for a post the server
     * returned.
     */
    public Promise<Boolean, BeekeeperServiceException, Void> createPost(int streamId, String title, String text, List<String> labels, List<Medium> media, List<PollOption> options) {
        CreatePost createPost = new CreatePost(title, text, labels, media, options, UUIDUtils.createUUID());

        return call(client.posts().create(streamId, createPost), new SimpleResponseHandler<Post>() {

            @Override
            public Realm.Transaction createTransaction(Post newPost) {
                analytics.trackPostCreationCompleted(newPost);
                return RealmUtils.getReplaceInRealmTransaction(newPost);
            }

        });
    }

    /**
     * Sends the new title, text, labels and media. The returned post replaces the stored one, and
     * analytics fires at that point as in createPost.
     */
    public Promise<Boolean, BeekeeperServiceException, Void> editPost(int postId, String title, String text, List<String> labels, List<Medium> media) {
        EditPost editPost = new EditPost(title, text, labels, media);

        return call(client.posts().update(postId, editPost), new SimpleResponseHandler<Post>() {

            @Override
            public Realm.Transaction createTransaction(Post newPost) {
                analytics.trackPostEditingCompleted(newPost);
                return RealmUtils.getReplaceInRealmTransaction(newPost);
            }

        });
    }

    /**
     * Optimistic like. The stored post changes at once, the request goes out, and on failure the
     * flag and count read before the change are put back. If the post is not stored, nothing
     * changes locally and nothing is rolled back, but a successful response still writes the
     * server's copy.
     */
    public Promise<Void, BeekeeperServiceException, Void> likePost(final int postId, final boolean like) {
        Boolean isLikedByUser = null;
        Integer likeCount = null;

        Post post = getPostById(getRealm(), postId);

        if (post != null) {
            isLikedByUser = post.isLikedByUser();
            likeCount = post.getLikeCount();

            // Final copy so the anonymous transaction can capture the count read outside it.
            final Integer likeCountBefore = likeCount;
            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    Post post = getPostById(realm, postId);

                    if (post != null) {
                        // Update "liked by user"
                        post.setLikedByUser(like);

                        // Update like count
                        int likeCount = likeCountBefore;
                        // The count moves by one from the value read before the commit and never
                        // drops below zero. For example, 5 with like gives 6, and 0 with unlike
                        // gives max(-1, 0) = 0. The stored liked flag is not checked first; on
                        // success the server's post replaces both fields.
                        post.setLikeCount(Math.max(likeCount + (like ? 1 : -1), 0));
                    }
                }

            });
        }

        Call<Post> call = like ? client.posts().like(postId) : client.posts().unlike(postId);

        // Values read before the local change, or null when the post was not stored. The failure
        // callback uses them to restore the post.
        final Boolean wasLikedBefore = isLikedByUser;
        final Integer likeCountBefore = likeCount;

        // Send request to the server
        return callWithoutResult(call, new SimpleResponseHandler<Post>() {

            @Override
            public Realm.Transaction createTransaction(Post newPost) {
                return RealmUtils.getReplaceInRealmTransaction(newPost);
            }

        }).fail(new FailCallback<BeekeeperServiceException>() {

            @Override
            public void onFail(BeekeeperServiceException result) {
                // Restores only the fields that were actually read, and only if the post is still
                // stored when the failure arrives.
                RealmTransactionHandler.commit(context, new SafeTransaction() {
                    @Override
                    public void executeSafely(Realm realm) {
                        Post post = getPostById(realm, postId);

                        if (post != null) {
                            if (wasLikedBefore != null) {
                                post.setLikedByUser(wasLikedBefore);
                            }

                            if (likeCountBefore != null) {
                                post.setLikeCount(likeCountBefore);
                            }
                        }
                    }

                });
            }

        });
    }

    /**
     * Returns the first stored post with the id, or null when none exists. It is used both on the
     * controller's Realm and inside transactions.
     */
    @Nullable
    private static Post getPostById(Realm realm, int postId) {
        return realm.where(Post.class)
                .equalTo("id", postId)
                .findFirst();
    }

    /**
     * Same optimistic pattern as likePost, for the subscribed flag only. The rollback transaction
     * is committed only when a previous value was read.
     */
    public Promise<Void, BeekeeperServiceException, Void> subscribePost(final int postId, final boolean subscribe) {
        Boolean subscribedByUser = null;

        Post post = getPostById(getRealm(), postId);

        if (post != null) {
            subscribedByUser = post.isSubscribedByUser();

            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    Post post = getPostById(realm, postId);

                    if (post != null) {
                        post.setSubscribedByUser(subscribe);
                    }
                }

            });
        }

        Call<Post> call = subscribe ? client.posts().subscribe(postId) : client.posts().unsubscribe(postId);

        final Boolean wasSubscribedBefore = subscribedByUser;

        return callWithoutResult(call, new SimpleResponseHandler<Post>() {

            @Override
            public Realm.Transaction createTransaction(Post newPost) {
                return RealmUtils.getReplaceInRealmTransaction(newPost);
            }

        }).fail(new FailCallback<BeekeeperServiceException>() {

            @Override
            public void onFail(BeekeeperServiceException result) {
                if (wasSubscribedBefore != null) {
                    RealmTransactionHandler.commit(context, new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            Post post = getPostById(realm, postId);

                            if (post != null) {
                                post.setSubscribedByUser(wasSubscribedBefore);
                            }
                        }

                    });
                }
            }

        });

    }

    /**
     * Marks the post as reported locally before sending the report. There is no path that sets the
     * flag back to false except the rollback on failure.
     */
    public Promise<Void, BeekeeperServiceException, Void> reportPost(final int postId) {
        Boolean isReportedByUser = null;

        Post post = getPostById(getRealm(), postId);

        if (post != null) {
            isReportedByUser = post.isReportedByUser();

            RealmTransactionHandler.commit(context, new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    Post post = getPostById(realm, postId);

                    if (post != null) {
                        post.setReportedByUser(true);
                    }
                }

            });
        }

        final Boolean wasReportedBefore = isReportedByUser;

        return callWithoutResult(client.posts().report(postId), new SimpleResponseHandler<Post>() {

            @Override
            public Realm.Transaction createTransaction(Post newPost) {
                return RealmUtils.getReplaceInRealmTransaction(newPost);
            }

        }).fail(new FailCallback<BeekeeperServiceException>() {

            @Override
            public void onFail(BeekeeperServiceException result) {
                if (wasReportedBefore != null) {
                    RealmTransactionHandler.commit(context, new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            Post post = getPostById(realm, postId);

                            if (post != null) {
                                post.setReportedByUser(wasReportedBefore);
                            }
                        }

                    });
                }
            }

        });
    }

    /**
     * No optimistic change here. Stored rows are removed only after the server succeeds, and all
     * rows with the id are removed. If none are stored, deleteAllFromRealm does nothing.
     */
    public Promise<Void, BeekeeperServiceException, Void> deletePost(final int postId) {
        return callWithoutResult(client.posts().delete(postId), new SimpleResponseHandler<Void>() {

            @Override
            public Realm.Transaction createTransaction(Void value) {
                return new SafeTransaction() {

                    @Override
                    public void executeSafely(Realm realm) {
                        RealmResults<Post> posts = realm.where(Post.class)
                                .equalTo("id", postId)
                                .findAll();

                        posts.deleteAllFromRealm();
                    }

                };
            }

        });
    }

    /**
     * Sends the chosen option's id. The stored post is replaced by the post the server returns;
     * nothing changes locally before the response or on failure.
     */
    public Promise<Void, BeekeeperServiceException, Void> voteOnPost(final int postId, final int optionId) {
        return callWithoutResult(client.posts().vote(postId, optionId), new SimpleResponseHandler<Post>() {
            @Override
            public Realm.Transaction createTransaction(Post result) {
                return RealmUtils.getReplaceInRealmTransaction(result);
            }
        });
    }

}
