/*
 * Shows a ListData of posts in a RecyclerView, using a published-post view or a pending-post view
 * for each item. Each holder binds one post and wires its open, comment and like clicks to the
 * post click listener and the PostController. Every created view forwards its intents through one
 * shared pipe. A map shared with every view keeps the gallery image index per post id, so a
 * rebound or reopened post resumes at the same image. Stable item ids come from post ids, with a
 * negative position-based fallback for posts that are not valid.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnPostClickListener;
import ch.beekeeper.sdk.ui.controllers.PostController;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.customviews.PendingPostView;
import ch.beekeeper.sdk.ui.customviews.PostPreviewView;
import ch.beekeeper.sdk.ui.customviews.PostView;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;

import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.jdeferred.Promise;

public class PostAdapter extends ListDataAdapter<Post> {

    /**
     * Returned as the item view type and matched in getItemViewHolder; any type other than
     * published gets the pending view.
     */
    private static final int TYPE_PUBLISHED = 1;
    private static final int TYPE_PENDING = 2;

    @Inject
    Analytics analytics;

    private Context context;
    private PostController controller;
    private LoadingIndicator loadingIndicator;
    private OnPostClickListener postClickListener;
    private String markedLabel;
    private RequestManager glide;

    /**
     * Maps post id to the index of the currently shown image of the post.
     */
    private Map<Integer, Integer> currentImageMap = new HashMap<>();
    /**
     * Each created PostView's intent source is added to this pipe, so observers of getIntentSource
     * receive intents from all rows.
     */
    private final EventPipe<Intent> intentPipe = new EventPipe<>();
    private final TranslationController translationController;

    public PostAdapter(Context context, TranslationController translationController, RequestManager glide) {
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        this.glide = glide;
        this.translationController = translationController;
        // Requires getItemIdAt to give each row an id that stays the same for as long as its item
        // does.
        setHasStableIds(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setController(PostController controller) {
        this.controller = controller;
    }

    public void setLoadingIndicator(LoadingIndicator loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    public EventSource<Intent> getIntentSource() {
        return intentPipe;
    }

    public void setPostClickListener(OnPostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    public void setMarkedLabel(String markedLabel) {
        this.markedLabel = markedLabel;
    }

    @Override
    protected int getItemItemViewType(int position) {
        Post post = getItemAt(position);
        return post.isPublished() ? TYPE_PUBLISHED : TYPE_PENDING;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        PostView postView;
        if (viewType == TYPE_PUBLISHED) {
            postView = new PostPreviewView(context, translationController, glide);
        } else {
            postView = new PendingPostView(context, translationController, glide);
        }
        // Every view writes into the same map, which is how the chosen image index outlives
        // recycling.
        postView.getIntentSource().add(intentPipe);
        postView.setCurrentImageMap(currentImageMap);
        postView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PostViewHolder(postView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Post post = getItemAt(position);
        ((PostViewHolder) holder).setPost(post);
    }

    @Override
    public void onItemViewRecycled(RecyclerView.ViewHolder holder) {
        ((PostViewHolder) holder).setPost(null);
    }

    @Override
    protected long getItemIdAt(int position) {
        Post post = getItemAt(position);
        // Invalid posts get -position - 2, so position 0 gives -2 and position 3 gives -5; the
        // value stays at -2 or below and never equals RecyclerView.NO_ID (-1).
        return post.isValid() ? post.getId() : -position - 2;
    }

    class PostViewHolder extends RecyclerView.ViewHolder {

        private final PostView postView;

        public PostViewHolder(PostView postView) {
            super(postView);
            this.postView = postView;
        }

        public void setPost(final Post post) {
            // The starting image is recorded only the first time a post id is seen, so a later
            // rebind keeps whatever image the user moved to.
            if (post != null && !currentImageMap.containsKey(post.getId())) {
                currentImageMap.put(post.getId(), getInitialGalleryOffset(post));
            }
            postView.setPost(post);
            postView.setMarkedLabel(markedLabel);
            // A null post, passed on recycling, skips the listener wiring below.
            if (post != null) {
                postView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Invalid posts ignore clicks; otherwise the stored image index, or 0 when
                        // none is stored, is passed with false, while the comment button passes
                        // true.
                        if (post.isValid()) {
                            Integer currentImageInteger = currentImageMap.get(post.getId());
                            int currentImage = currentImageInteger != null ? currentImageInteger : 0;
                            postClickListener.onPostClicked(post, currentImage, false);
                        }
                    }
                });
                postView.setOnCommentButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.isValid()) {
                            postClickListener.onPostClicked(post, getCurrentImageIndex(post.getId()), true);
                        }
                    }
                });
                postView.setOnLikeButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (controller != null && post.isValid()) {
                            // Sends the inverse of the current like state, so a liked post is
                            // unliked; the loading indicator, when set, follows the request's
                            // promise.
                            boolean isLiked = !post.isLikedByUser();

                            Promise<Void, BeekeeperServiceException, Void> promise = controller.likePost(post.getId(), isLiked);

                            if (loadingIndicator != null) {
                                loadingIndicator.withPromise(promise);
                            }
                        }
                    }
                });
            }
        }

        private int getCurrentImageIndex(int postId) {
            Integer currentImageInteger = currentImageMap.get(postId);
            return currentImageInteger != null ? currentImageInteger : 0;
        }

        /**
         * Published posts start at image 0. For the rest, counts the leading media that are
         * neither pending nor failed and starts at the first one that is: [ready, ready, pending]
         * gives 2, [pending, ready] gives 0, and media that are all ready give 0.
         */
        private int getInitialGalleryOffset(@NonNull Post post) {
            if (post.isPublished()) {
                return 0;
            }
            int offset = 0;
            for (Medium mediaItem : post.getMedia()) {
                if (!mediaItem.isPending() && !mediaItem.isError()) {
                    offset++;
                } else {
                    return offset;
                }
            }
            return 0;
        }
    }

}
