/*
 * Shows one post with its comments below it, and lets the user like the post, vote in its poll,
 * toggle notifications, report, edit or delete it, and write, like, edit, delete or report
 * comments. onCreate reads the extras that IntentBuilder wrote, gets post and comment data holders
 * from their controllers, then wires the views, adapter and listeners to them. onResume calls
 * loadData, which refreshes each holder when forced or when its controller reports it stale. Every
 * load promise, and every action promise that passes an error message id, is fed into one loading
 * indicator; that indicator switches between a full-screen loader and a spinner below the
 * comments. The comment being typed is saved as a draft per post id in onPause and read back on a
 * fresh start, and a shared scrollToEnd flag decides whether delayed scrolls to the last comment
 * take effect.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.DraftsDatabase;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.adapters.CommentAdapter;
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnAvatarClickListener;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.controllers.CommentController;
import ch.beekeeper.sdk.ui.controllers.PostController;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.customviews.PostView;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;
import ch.beekeeper.sdk.ui.utils.AnimationUtils;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.MentionUtils;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher;
import ch.beekeeper.sdk.ui.utils.dialog.MenuDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Activity that shows a stream post and its comments, and allows the user to edit/delete the post
 * if its the owner and comment/like on the post.
 */
public class StreamPostActivity extends BaseActivity {

    /**
     * Intent extra keys, written by IntentBuilder and read in onCreate. Only the post id is
     * required; the comment id and image index default to 0, and the two flags default to false.
     */
    private static final String EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId";
    private static final String EXTRA_COMMENT_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.commentId";
    private static final String EXTRA_CURRENT_IMAGE = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.currentImage";
    private static final String EXTRA_START_COMMENTING = "ch.beekeeper.sdk.ui.activities.StreamPostActivity.startCommenting";
    private static final String EXTRA_FORCE_UPDATE = "ch.beekeeper.sdk.ui.activities.StreamPostActivity.forceUpdate";
    /**
     * Draft category passed to DraftsDatabase together with a post id, so unsent comment text is
     * stored separately for each post.
     */
    private static final String DRAFT_TYPE = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.comment";

    /**
     * Request code for UserSelectorActivity when it is opened by a mention search;
     * onActivityResult matches on it to insert the chosen user.
     */
    private static final int REQUEST_MENTION_IN_COMMENT = 1;

    /**
     * Injected draft store, read in restoreDraft and written in onPause; onCreate also hands it to
     * destroyer.
     */
    @Inject
    DraftsDatabase drafts;
    /**
     * Used in onResume to remove stream notifications for the post being shown.
     */
    @Inject
    PushNotificationHandler notificationHandler;

    @BindView(R.id.progress_bar)
    ThemedSmoothProgressBar progressBar;

    /**
     * Id from the extras; it keys the data holders, the initial draft lookup and notification
     * removal, even before the post itself has loaded.
     */
    private int postId;
    /**
     * Filled by postController; hasItem stays false until a load succeeds, so most actions check
     * it before reading the item.
     */
    private SingleItemData<Post> post;
    private ListData<Comment> comments;
    /**
     * Stays null until checkForStream runs with a loaded post; updateTitle checks both null and
     * hasItem.
     */
    @Nullable
    private SingleItemData<Stream> stream;
    /**
     * Collects promises from loads and actions; the observer in setupLoadingIndicator reacts when
     * its progress state changes.
     */
    private final LoadingIndicator loadingIndicator = new LoadingIndicator();

    /**
     * Read from the extras and used only by the first onResume, which then resets it.
     */
    private boolean forceUpdate;
    /**
     * Set when a comment is highlighted, when writing starts, when the input gains focus and after
     * a comment is created. It is cleared in onPause and 5 seconds after a scroll is scheduled,
     * and scrollToEndRunnable checks it at run time.
     */
    private boolean scrollToEnd;

    private PostController postController;
    private CommentController commentController;
    private StreamController streamController;
    private TranslationController translationController;
    private CommentAdapter commentAdapter;

    private TextView notFoundText;
    private PostView postView;
    private RecyclerView commentList;
    private View commentInputView;
    private MentionEditText addComment;
    private View commentLoadingSpinner;
    private UserSuggestionAdapter userSuggestionAdapter;
    private ImageButton sendButton;
    private ImageButton atButton;
    /**
     * A Boolean so that null can mark the first call to updateSendCommentButton, which sets
     * visibility without animating.
     */
    private Boolean sendButtonEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ch.beekeeper.sdk.ui.R.layout.stream_post_activity);
        setTitle("");

        Bundle extras = getExtras();
        // Without a post id there is nothing to show, so the activity closes and the return skips
        // all setup below, leaving postView null.
        if (!extras.containsKey(EXTRA_POST_ID)) {
            finish();
            return;
        }

        postId = extras.getInt(EXTRA_POST_ID);
        // A value of 0 means no comment is highlighted; see the check before setItems.
        int commentId = extras.getInt(EXTRA_COMMENT_ID, 0);
        int currentImage = extras.getInt(EXTRA_CURRENT_IMAGE, 0);
        boolean startCommenting = extras.getBoolean(EXTRA_START_COMMENTING, false);
        forceUpdate = extras.getBoolean(EXTRA_FORCE_UPDATE, false);

        // Each controller is created for this activity and handed to destroyer; the data holders
        // obtained below come from these controllers.
        postController = destroyer.own(new PostController(getContext()));
        commentController = destroyer.own(new CommentController(getContext()));
        streamController = destroyer.own(new StreamController(getContext()));
        translationController = destroyer.own(new TranslationController(getContext()));

        destroyer.own(drafts);

        // The adapter is handed to restarter, and its intent source is registered in the same way
        // as the post view's below.
        commentAdapter = restarter.own(new CommentAdapter(this, translationController, getGlide()));
        registerIntentSource(commentAdapter.getIntentSource());

        // The data holders are fetched before any view exists; loadPost and loadComments fill them
        // later.
        post = postController.getPost(postId);
        comments = commentController.getComments(postId);

        // On every post change this looks up the stream once the post is known, refreshes the
        // header and input visibility, and then fires the comment list's change listeners so
        // anything bound to comments refreshes too.
        restarter.own(RestarterUtil.attach(post, new DataChangedListener() {
            @Override
            public void dataChanged() {
                checkForStream();
                updateViews();
                comments.notifyChangeListeners();
            }
        }));

        // Run once directly as well, so a post that already holds an item gets its stream without
        // waiting for a change event.
        checkForStream();

        commentList = (RecyclerView) findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_comments_list);
        postView = new PostView(getContext(), translationController, getGlide());
        addComment = (MentionEditText) findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_comments_addcomment);
        commentInputView = findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_comments_addcomment_layout);
        sendButton = (ImageButton) findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_comments_addcomment_button);
        atButton = (ImageButton) findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_comments_adduser_button);
        notFoundText = (TextView) findViewById(ch.beekeeper.sdk.ui.R.id.beekeeper_stream_post_not_found);

        // The not-found text stays hidden unless loadPost gets a 404 while no post is held.
        notFoundText.setTextColor(colors.getBackgroundContrast());
        notFoundText.setVisibility(View.GONE);
        // The input stays hidden until updateViews sees a loaded post that is not locked.
        commentInputView.setVisibility(View.GONE);

        // The bottom padding is half the cell padding. The int cast applies before the division,
        // so 17.5px becomes 17 and then 8.
        float paddingPx = getResources().getDimension(ch.beekeeper.sdk.ui.R.dimen.cell_padding);
        postView.setPadding(0, 0, 0, (int) paddingPx / 2);
        // PostView takes a map from post id to image index; here it holds one entry, this post id
        // mapped to the index from the extras, which is 0 by default.
        Map<Integer, Integer> currentImageMap = new HashMap<>();
        currentImageMap.put(postId, currentImage);
        postView.setCurrentImageMap(currentImageMap);
        registerIntentSource(postView.getIntentSource());

        userSuggestionAdapter = new UserSuggestionAdapter(getContext(), getGlide());
        addComment.setAdapter(userSuggestionAdapter);
        // A threshold of 1 requests suggestions from the first typed character.
        addComment.setThreshold(1);

        addComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    startWritingComment();
                }
            }
        });
        addComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the IME send action submits. The listener reports the action as handled
                // only when addComment actually sends a comment, so an empty field or an unloaded
                // post falls back to default handling.
                return actionId == EditorInfo.IME_ACTION_SEND && addComment();
            }
        });
        // The send button is re-evaluated on every text change.
        restarter.own(RestarterUtil.attach(addComment, new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendCommentButton();
            }
        }));
        // Each mention search query opens the user selector pre-filled with that query. The chosen
        // user comes back through onActivityResult under REQUEST_MENTION_IN_COMMENT.
        restarter.own(RestarterUtil.attach(addComment.searchRequests, new EventSource.Observer<String>() {
            @Override
            public void on(String searchQuery) {
                Intent intent = new UserSelectorActivity.IntentBuilder(getContext())
                        .title(getString(ch.beekeeper.sdk.ui.R.string.title_mention_users))
                        .search(searchQuery)
                        .build();
                startActivityForResult(intent, REQUEST_MENTION_IN_COMMENT);
            }
        }));

        commentList.setLayoutManager(new NPALinearLayoutManager(getContext()));
        // The post view is set as the list's header, so it scrolls together with the comments.
        commentAdapter.setHeaderView(postView);
        commentList.setAdapter(commentAdapter);

        // A highlighted comment sets scrollToEnd, so the first completed comment load scrolls
        // toward the bottom of the list.
        if (commentId != 0) {
            commentAdapter.setHighlighted(commentId);
            scrollToEnd = true;
        }

        // The comment holder is set here; loadPost may later replace it with null on a 404.
        commentAdapter.setItems(comments);
        // The spinner is inflated once without being attached, because false is passed; the
        // loading observer adds it as the footer and removes it.
        commentLoadingSpinner = getLayoutInflater().inflate(ch.beekeeper.sdk.ui.R.layout.loading_list_item, commentList, false);

        // The listeners need the views and the adapter created above. The first
        // updateSendCommentButton call sees sendButtonEnabled as null and sets the initial
        // visibility directly.
        setupClickListeners();
        setupLoadingIndicator();
        setupPollListener();
        updateSendCommentButton();

        // Savedstate means a draft has already been restored
        if (savedInstanceState == null) {
            // The draft is looked up by the post id from the extras because the post itself may
            // not have loaded yet.
            restoreDraft(postId);
        }

        if (startCommenting) {
            // Opening with startCommenting shows the keyboard and sets scrollToEnd, so the first
            // comment load scrolls down.
            startWritingComment();
        }
    }

    /**
     * The button is enabled when the field holds text. After the first call, only a change of
     * state animates: typing "a" into an empty field zooms it in, "a" to "ab" does nothing, and
     * clearing "ab" zooms it out.
     */
    private void updateSendCommentButton() {
        boolean enabled = !addComment.getText().toString().isEmpty();
        // Clickability follows the text on every call, separately from the animation.
        sendButton.setClickable(enabled);
        if (sendButtonEnabled == null) {
            sendButton.setVisibility(enabled
                    ? View.VISIBLE
                    : View.GONE);
        } else if (sendButtonEnabled != enabled) {
            if (enabled) {
                AnimationUtils.zoomIn(sendButton);
            } else {
                AnimationUtils.zoomOut(sendButton);
            }
        }
        sendButtonEnabled = enabled;
    }

    private void setupClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment();
            }
        });

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectionStart = addComment.getSelectionStart();
                int selectionEnd = addComment.getSelectionEnd();
                // insertMentionIndicator edits the text at the current selection and returns an
                // offset. The cursor is placed at selectionStart plus that offset.
                int offset = MentionUtils.insertMentionIndicator(addComment.getText(), selectionStart, selectionEnd);
                addComment.setSelection(selectionStart + offset);
                showSoftKeyboard(addComment);
            }
        });

        postView.setOnLikeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StreamPostActivity.this.post.hasItem()) {
                    // The new like state is the inverse of the current one. The analytics event is
                    // recorded before the request is sent.
                    boolean like = !StreamPostActivity.this.post.getItem().isLikedByUser();
                    if (like) {
                        analytics.trackPostLiked(StreamPostActivity.this.post.getItem());
                    } else {
                        analytics.trackPostUnliked(StreamPostActivity.this.post.getItem());
                    }
                    handleActionPromise(postController.likePost(StreamPostActivity.this.post.getItem().getId(), like));
                }
            }
        });

        postView.setOnCommentButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting to write sets scrollToEnd first, so the scroll call right after it
                // takes effect.
                startWritingComment();
                scrollToEndIfRequired();
            }
        });

        commentAdapter.setOnAvatarClickListener(new OnAvatarClickListener() {
            @Override
            public void onAvatarClicked(String avatarUrl, String user) {
                // The user string from the adapter is the only value passed to the profile screen.
                Intent intent = new ProfileActivity.IntentBuilder(getContext(), user).build();
                startActivity(intent);
            }
        });

        postView.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionsListDialog();
            }
        });

        addComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Each time the field gains focus the flag is set and a scroll to the end is
                    // scheduled.
                    scrollToEnd = true;
                    scrollToEndIfRequired();
                }
            }
        });

        setupCommentClickListeners();
    }

    /**
     * Builds the menu from the post's state: a notifications entry that flips the current
     * subscription, edit and delete for the user's own post, and report for someone else's post
     * that is reportable and not yet reported. For example, someone else's post the user already
     * reported shows only the notifications entry.
     */
    private void showActionsListDialog() {
        if (post.hasItem()) {
            MenuDialogBuilder dialogBuilder = new MenuDialogBuilder(getContext());

            if (post.getItem().isSubscribedByUser()) {
                dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_notifications_off, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        // Subscribed, so this entry turns notifications off by passing false.
                        handleActionPromise(postController.subscribePost(post.getItem().getId(), false));
                    }
                });
            } else {
                dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_notifications_on, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        handleActionPromise(postController.subscribePost(post.getItem().getId(), true));
                    }
                });
            }

            if (post.getItem().isPostedByUser()) {
                dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_edit, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        analytics.trackPostEditingBegan(post.getItem());
                        editPost();
                    }
                });
                int color = getResources().getColor(ch.beekeeper.sdk.ui.R.color.warning_link);
                // Delete is drawn in the warning link color and asks for confirmation before
                // anything is sent.
                dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_delete, color, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        showDeletePostDialog();
                    }
                });
            } else if (!post.getItem().isReportedByUser() && post.getItem().isReportable()) {
                dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_report_post, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        showReportPostDialog();
                    }
                });
            }
            // The builder always holds the notifications entry here, so no emptiness check is
            // needed.
            dialogBuilder.show();
        }
    }

    /**
     * While work is running with a post already shown, only the footer spinner appears so the
     * content stays visible; with no post yet, the full loader is shown instead. When nothing is
     * running, both are hidden.
     */
    private void setupLoadingIndicator() {
        destroyer.own(loadingIndicator.onChanged.bind(loadingIndicator, new EventSource.Observer<LoadingIndicator>() {
            @Override
            public void on(LoadingIndicator loading) {
                if (loading.isInProgress()) {
                    if (post.hasItem()) {
                        hideLoading();
                        commentAdapter.setFooterView(commentLoadingSpinner);
                    } else {
                        showLoading();
                        commentAdapter.setFooterView(null);
                    }
                } else {
                    hideLoading();
                    commentAdapter.setFooterView(null);
                }
            }
        }));

        // The progress bar follows the same indicator.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator));
    }

    private void setupCommentClickListeners() {
        // Offers the same choices as the post menu but without a notifications entry, so the
        // builder can end up empty.
        commentAdapter.setOnActionButtonClickListener(new OnItemClickListener<Comment>() {
            @Override
            public void onItemClicked(final Comment comment) {
                final MenuDialogBuilder dialogBuilder = new MenuDialogBuilder(getContext());
                dialogBuilder.setTitle(ch.beekeeper.sdk.ui.R.string.title_comment_options);

                if (comment.isPostedByUser()) {
                    dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_edit, new MenuDialogBuilder.Action() {
                        @Override
                        public void execute() {
                            analytics.trackCommentEditingBegan(comment);
                            showEditCommentDialog(comment);
                        }
                    });
                    int color = getResources().getColor(ch.beekeeper.sdk.ui.R.color.warning_link);
                    dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_delete, color, new MenuDialogBuilder.Action() {
                        @Override
                        public void execute() {
                            showDeleteCommentDialog(comment);
                        }
                    });
                } else if (!comment.isReportedByUser() && comment.isReportable()) {
                    dialogBuilder.addEntry(ch.beekeeper.sdk.ui.R.string.btn_report_comment, new MenuDialogBuilder.Action() {
                        @Override
                        public void execute() {
                            showReportCommentDialog(comment);
                        }
                    });
                }
                // Someone else's comment that is already reported or not reportable yields no
                // entries, and then nothing is shown.
                if (dialogBuilder.hasEntries()) {
                    dialogBuilder.show();
                }
            }
        });
        commentAdapter.setOnLikeCounterClickListener(new OnItemClickListener<Comment>() {
            @Override
            public void onItemClicked(Comment comment) {
                // Tapping the like counter opens the list of users who liked that comment.
                Intent intent = new StreamCommentLikesActivity.IntentBuilder(getContext(), comment.getId()).build();
                startActivity(intent);
            }
        });
        commentAdapter.setOnLikeButtonClickListener(new OnItemClickListener<Comment>() {
            @Override
            public void onItemClicked(Comment comment) {
                // The like state is toggled and tracked the same way as for the post.
                boolean like = !comment.isLikedByUser();
                if (like) {
                    analytics.trackCommentLiked(comment);
                } else {
                    analytics.trackCommentUnliked(comment);
                }
                handleActionPromise(commentController.likeComment(comment.getId(), like));
            }
        });
    }

    private void setupPollListener() {
        postView.setPollListener(new PostView.PollListener() {
            @Override
            public Promise<?, ?, ?> onVoted(int index) {
                // No vote is sent before the post has loaded; the listener then returns null
                // instead of a promise.
                if (!post.hasItem()) {
                    return null;
                }

                // The vote promise is tracked here and also returned to PostView.
                Promise<Void, BeekeeperServiceException, Void> promise = postController.voteOnPost(post.getItem().getId(), index);
                handleActionPromise(promise);
                return promise;
            }
        });
    }

    private void restoreDraft(int postId) {
        // The draft is read under DRAFT_TYPE and this post id, the same key that onPause writes.
        String draft = drafts.getDraft(DRAFT_TYPE, postId);
        addComment.setText(draft);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after creation can force a load; later resumes load only what the
        // controllers report as stale.
        loadData(forceUpdate);
        forceUpdate = false;
        // The connectivity observer is registered again on every resume and handed to
        // onPauseDestroyer.
        registerNetworkListener();
        // Notifications for this post are removed on each resume, while the post is on screen.
        notificationHandler.removeStreamNotifications(postId);
    }

    private void registerNetworkListener() {
        onPauseDestroyer.own(network.getConnectivityChangeSource().add(new EventSource.Observer<Boolean>() {
            @Override
            public void on(Boolean connected) {
                // Regaining connectivity reloads without forcing, so only stale data is fetched
                // again.
                if (connected) {
                    loadData(false);
                }
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The draft is stored under the loaded post's id, including empty text, so clearing the
        // field clears the draft. If the post never loaded, nothing is saved.
        if (post.hasItem()) {
            drafts.setDraft(DRAFT_TYPE, post.getItem().getId(), addComment.getText().toString());
        }
        // Clearing the flag makes any scroll runnables still pending do nothing after the user
        // leaves.
        scrollToEnd = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // postView is null when onCreate finished early for a missing post id.
        if (postView != null) {
            postView.setPost(null);
        }
    }

    /**
     * A locked post hides the comment input; without a post, both the input and the title are left
     * as they were set on creation.
     */
    private void updateViews() {
        if (post.hasItem()) {
            postView.setPost(post.getItem());
            commentInputView.setVisibility(post.getItem().isLocked() ? View.GONE : View.VISIBLE);
            updateTitle();
        } else {
            commentInputView.setVisibility(View.GONE);
        }
    }

    /**
     * The post and its comments are refreshed independently, each through its own staleness check.
     */
    private void loadData(final boolean force) {
        loadPost(force);
        loadComments(force);
    }

    private void loadPost(final boolean force) {
        // A refresh runs either when forced or when the controller reports the held post as stale.
        if (force || postController.shouldUpdate(post)) {
            Promise promise = postController.update(post).fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException exception) {
                    // A 404 with no post held shows the not-found text and empties the list. With
                    // a post already held, the content stays on screen, and the error handler is
                    // called in both cases.
                    if (exception.getCode() == 404 && !post.hasItem()) {
                        notFoundText.setVisibility(View.VISIBLE);
                        commentAdapter.setItems(null);
                    }
                    errorHandler.handle(exception, ch.beekeeper.sdk.ui.R.string.error_failed_load_post);
                }
            });
            loadingIndicator.withPromise(promise);
        }
    }

    private void loadComments(boolean force) {
        if (force || commentController.shouldUpdate(comments)) {
            Promise promise = commentController.update(comments).done(new DoneCallback<Boolean>() {
                @Override
                public void onDone(Boolean result) {
                    // When comments arrive, this scrolls to the end if a highlight, a new comment
                    // or focus set the flag.
                    scrollToEndIfRequired();
                }
            });
            loadingIndicator.withPromise(promise);
        }
    }

    private Runnable scrollToEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollToEnd) {
                // getItemCount() - 1 is the adapter's last position, so this lands on the bottom
                // row.
                commentList.scrollToPosition(commentAdapter.getItemCount() - 1);
            }
        }
    };

    private Runnable disableScrollToEndRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToEnd = false;
        }
    };

    /**
     * Pending runnables are cancelled first, because removeCallbacks drops every queued instance,
     * and the schedule then starts over. When the flag is set, scrolls run at 0, 1000 and 2000 ms,
     * and the flag is cleared at 5000 ms; calling again within that window restarts the timing.
     */
    private void scrollToEndIfRequired() {
        handler.removeCallbacks(scrollToEndRunnable);
        handler.removeCallbacks(disableScrollToEndRunnable);
        if (scrollToEnd) {
            for (int i = 0; i < 3; i++) {
                handler.postDelayed(scrollToEndRunnable, ((long) i) * 1000);
            }
            handler.postDelayed(disableScrollToEndRunnable, 5000L);
        }
    }

    private void checkForStream() {
        // The stream is looked up only once, because after this stream is non-null. When it needs
        // refreshing, the title is updated once that refresh finishes.
        if (stream == null && post.hasItem()) {
            stream = streamController.getStream(post.getItem().getStreamId());
            if (streamController.shouldUpdate(stream)) {
                streamController.update(stream).done(new DoneCallback<Boolean>() {
                    @Override
                    public void onDone(Boolean result) {
                        updateTitle();
                    }
                });
            }
        }
    }

    private void updateTitle() {
        // Without a loaded stream the title stays empty, matching the setTitle call in onCreate.
        setTitle(stream != null && stream.hasItem()
                ? stream.getItem().getName()
                : "");
    }

    private void startWritingComment() {
        showSoftKeyboard(addComment);
        // The cursor goes to the end of any existing text, such as a restored draft.
        addComment.setSelection(addComment.getText().length());

        scrollToEnd = true;
    }

    /**
     * Returns true once a request has been sent. Nothing is sent when the post isn't loaded or the
     * saved text is empty.
     */
    private boolean addComment() {
        if (post.hasItem()) {
            String comment = MentionUtils.getTextForSaving(addComment.getText());
            if (!comment.isEmpty()) {
                Promise promise = commentController.createComment(post.getItem().getId(), comment)
                        .done(new DoneCallback<Void>() {
                            @Override
                            public void onDone(Void result) {
                                // On success the field is cleared and both the post and its
                                // comments are reloaded by force, with scrolling enabled so the
                                // new comment comes into view.
                                scrollToEnd = true;
                                addComment.setText("");
                                loadData(true);
                            }
                        });
                handleActionPromise(promise, ch.beekeeper.sdk.ui.R.string.error_failed_save_comment);
                // The same promise also goes to handleBlockingAction, in addition to
                // handleActionPromise.
                handleBlockingAction(promise);
                return true;
            }
        }
        return false;
    }

    private void showReportCommentDialog(final Comment comment) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(ch.beekeeper.sdk.ui.R.string.warning_report)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The snackbar appears only after the report request succeeds.
                        Promise<Void, BeekeeperServiceException, Void> promise = commentController.reportComment(comment.getId()).done(new DoneCallback<Void>() {
                            @Override
                            public void onDone(Void result) {
                                showSnackbar(ch.beekeeper.sdk.ui.R.string.message_comment_reported);
                            }
                        });
                        handleActionPromise(promise);
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void showEditCommentDialog(Comment comment) {
        // Editing happens in CommentEditorActivity, which is started with the comment id.
        Intent intent = new CommentEditorActivity.IntentBuilder(getContext(), comment.getId()).build();
        startActivity(intent);
    }

    private void showDeleteCommentDialog(final Comment comment) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(ch.beekeeper.sdk.ui.R.string.warning_delete_entry)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The deletion is tracked when the user confirms, before the request is
                        // sent.
                        analytics.trackCommentDeleted(comment);
                        deleteComment(comment.getId());
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void deleteComment(int id) {
        Promise promise = commentController.deleteComment(id);
        // Like comment creation, deletion is passed to both handleActionPromise and
        // handleBlockingAction.
        handleActionPromise(promise, ch.beekeeper.sdk.ui.R.string.error_failed_delete_comment);
        handleBlockingAction(promise);
    }

    private void showReportPostDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(ch.beekeeper.sdk.ui.R.string.warning_report)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The post is checked again at confirm time, since the dialog can outlive
                        // a change to the held data.
                        if (post.hasItem()) {
                            Promise<Void, BeekeeperServiceException, Void> promise = postController.reportPost(post.getItem().getId()).done(new DoneCallback<Void>() {
                                @Override
                                public void onDone(Void result) {
                                    showSnackbar(ch.beekeeper.sdk.ui.R.string.message_post_reported);
                                }
                            });
                            handleActionPromise(promise);
                        }
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void editPost() {
        if (post.hasItem()) {
            // The editor gets the post's stream id and its post id.
            Intent intent = new StreamPostEditorActivity.IntentBuilder(getContext(), post.getItem().getStreamId())
                    .post(post.getItem().getId())
                    .build();
            startActivity(intent);
        }
    }

    private void showDeletePostDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage(ch.beekeeper.sdk.ui.R.string.warning_delete_entry)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The deletion is tracked when the user confirms, before deletePost sends
                        // the request.
                        analytics.trackPostDeleted(post.getItem());
                        deletePost();
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void deletePost() {
        if (post.hasItem()) {
            Promise promise = postController.deletePost(post.getItem().getId())
                    .done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void result) {
                            // Once the post is deleted this screen has nothing left to show, so it
                            // closes itself.
                            finish();
                        }
                    });
            handleActionPromise(promise);
            handleBlockingAction(promise);
        }
    }

    @Override
    public void handleActionPromise(Promise<?, BeekeeperServiceException, Void> promise, int errorMessageId) {
        // Calls that pass an error message id also drive loadingIndicator, so the spinner or
        // loader reflects them.
        super.handleActionPromise(promise, errorMessageId);
        loadingIndicator.withPromise(promise);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored. The three extras are read by key from
        // UserSelectorActivity's result and passed to addMention with the original search.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MENTION_IN_COMMENT:
                    String mentionName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name");
                    String displayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name");
                    String search = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search");

                    addComment.addMention(mentionName, displayName, search);

                    break;
            }
        }
    }

    @Override
    public int getTransitionOut() {
        // The exit animation slides out to the right; getTransitionIn below gives the matching
        // slide in for callers.
        return ch.beekeeper.sdk.ui.R.anim.slide_out_right;
    }

    public static int getTransitionIn() {
        return ch.beekeeper.sdk.ui.R.anim.slide_in_right;
    }

    /**
     * Builds the Intent that onCreate reads. The constructor sets the required post id, and each
     * optional setter adds one extra and returns the builder for chaining.
     */
    public static class IntentBuilder {

        private Intent intent;

        public IntentBuilder(Context context, int postId) {
            intent = new Intent(context, StreamPostActivity.class);
            intent.putExtra(EXTRA_POST_ID, postId);
        }

        public IntentBuilder commentId(int commentId) {
            intent.putExtra(EXTRA_COMMENT_ID, commentId);
            return this;
        }

        public IntentBuilder currentImage(int currentImage) {
            intent.putExtra(EXTRA_CURRENT_IMAGE, currentImage);
            return this;
        }

        public IntentBuilder startCommenting(boolean startCommenting) {
            intent.putExtra(EXTRA_START_COMMENTING, startCommenting);
            return this;
        }

        public IntentBuilder forceUpdate(boolean forceUpdate) {
            intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
