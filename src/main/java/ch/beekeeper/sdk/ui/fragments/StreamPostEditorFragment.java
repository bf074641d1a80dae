/*
 * Runs the screen for writing a new stream post or editing an existing one, keeping all work in a
 * persisted draft until the user saves. onCreate reads the fragment arguments, loads the current
 * user, stream and post, and opens or creates the draft for that stream and post pair;
 * onCreateView wires the editors, label input, thumbnails and poll preview. Media, poll options
 * and mentions come back through onActivityResult and are written to the draft through its
 * controller, and onPause writes title, text and labels. Saving sends a create or edit request and
 * deletes the draft on success; leaving via back deletes it too, after a discard prompt if
 * anything changed.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.OnClick;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.MediumUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.activities.ComposerMediumActivity;
import ch.beekeeper.sdk.ui.activities.PollEditorActivity;
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter;
import ch.beekeeper.sdk.ui.adapters.ThumbnailAdapter;
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter;
import ch.beekeeper.sdk.ui.controllers.PostController;
import ch.beekeeper.sdk.ui.controllers.PostDraftController;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.customviews.FlowLayout;
import ch.beekeeper.sdk.ui.customviews.LabelEditText;
import ch.beekeeper.sdk.ui.customviews.LabelsView;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.customviews.PollView;
import ch.beekeeper.sdk.ui.dialogs.StreamPostEditorDialogs;
import ch.beekeeper.sdk.ui.services.upload.FileUploadService;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.MentionUtils;
import ch.beekeeper.sdk.ui.utils.PermissionManager;
import ch.beekeeper.sdk.ui.utils.PollUtils;
import ch.beekeeper.sdk.ui.utils.RemoveFormattingTextWatcher;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.dialog.DialogBuilder;
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class StreamPostEditorFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_STREAM_ID = "stream_id";
    private static final String ARG_POST_ID = "post_id";
    private static final String ARG_TEXT = "text";
    private static final String ARG_FILE_URIS = "file_uris";

    /**
     * Request codes for the activities started from this screen; onActivityResult uses them to
     * route each result, so every value must stay distinct.
     */
    private static final int REQUEST_MEDIUM_PREVIEW = 71;
    private static final int REQUEST_MEDIUM_SELECTION = 0x53;
    private static final int REQUEST_POLL_EDITOR = 0x54;
    private static final int REQUEST_MENTION_IN_TEXT = 0x55;
    private static final int REQUEST_MENTION_IN_TITLE = 0x56;

    @BindInt(R.integer.post_photo_compress_size_in_pixels)
    int pictureSize;

    /**
     * Label spacing, applied as item padding to the labels view in onCreateView.
     */
    @BindDimen(R.dimen.label_spacing_horizontal)
    int horizontalLabelSpacing;

    @BindDimen(R.dimen.label_spacing_vertical)
    int verticalLabelSpacing;

    /**
     * The title and body editors share one user suggestion adapter; their search requests open the
     * user selector with different request codes so a result reaches the right editor.
     */
    @BindView(R.id.beekeeper_stream_addpost_title)
    MentionEditText editTitle;

    @BindView(R.id.beekeeper_stream_addpost_text)
    MentionEditText editText;

    @BindView(R.id.beekeeper_stream_addpost_thumbnails)
    FlowLayout thumbnails;

    @BindView(R.id.beekeeper_stream_addpost_addpicture)
    ImageView addPhotoButton;

    @BindView(R.id.beekeeper_stream_addpost_addpoll)
    ImageButton addPollButton;

    @BindView(R.id.beekeekeper_stream_addpost_poll_preview_container)
    View pollPreviewContainer;

    @BindView(R.id.beekeekeper_stream_addpost_poll_preview)
    PollView pollPreview;

    @BindView(R.id.beekeeper_stream_addpost_labels)
    LabelsView labels;

    @BindView(R.id.beekeeper_stream_label_input)
    LabelEditText labelInput;

    /**
     * Camera permission requests go through this manager; its granted event opens the media
     * picker, and onRequestPermissionsResult feeds it the system result.
     */
    private final PermissionManager permissionManager = new PermissionManager();
    private ThumbnailAdapter thumbnailAdapter;
    private UserSuggestionAdapter userSuggestionAdapter;
    private LabelAdapter labelAdapter;
    private LabelSuggestionAdapter labelSuggestionAdapter;

    private PostController postController;
    private UserController userController;
    private StreamController streamController;
    private PostDraftController postDraftController;

    /**
     * Live data holders that may be empty, so every use checks hasItem before getItem.
     */
    private SingleItemData<User> user;
    private SingleItemData<Stream> stream;
    private SingleItemData<PostDraft> postDraft;

    /**
     * Baseline for hasChanges and the analytics calls; an empty Post for a new post, whose isNew
     * result decides between creating and editing.
     */
    private Post originalPost;

    /**
     * Content shared into the editor from the arguments; loadPostDataIntoViews applies it once and
     * then clears it.
     */
    private String sharedText;
    private ArrayList<Uri> sharedFileUris;
    /**
     * Set when the draft has been copied into the editors, so that copy happens at most once per
     * fragment instance.
     */
    private boolean postLoaded = false;
    /**
     * Last seen value of the draft's too-big-media check, so the error dialog appears only when
     * that check turns from false to true.
     */
    private boolean videoSizeWarningShown = false;

    private int streamId;
    private int postId;

    /**
     * Maximum number of poll options the preview shows.
     */
    private static final int MAX_POLL_OPTIONS_VISIBLE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments the screen closes. A missing post id leaves postId at 0, which means a
        // new post; editing a post that cannot be loaded also closes the screen and returns before
        // the draft and adapters are set up.
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        sharedFileUris = null;
        if (extras != null) {
            streamId = extras.getInt(ARG_STREAM_ID);
            if (extras.containsKey(ARG_POST_ID)) {
                postId = extras.getInt(ARG_POST_ID);
            }
            sharedText = extras.getString(ARG_TEXT);
            sharedFileUris = extras.getParcelableArrayList(ARG_FILE_URIS);

            // Controllers are owned by destroyer, which ties their cleanup to the fragment's
            // lifetime.
            postController = destroyer.own(new PostController(getContext()));
            streamController = destroyer.own(new StreamController(getContext()));
            userController = destroyer.own(new UserController(getContext()));

            user = userController.getCurrentUser();

            stream = streamController.getStream(streamId);

            if (postId != 0) {
                SingleItemData<Post> post = postController.getPost(postId);
                if (post.hasItem()) {
                    originalPost = post.getItem();
                } else {
                    finish();
                    return;
                }
            } else {
                originalPost = new Post();
            }

            // The draft is keyed by both stream id and post id, so each new post in a stream and
            // each edited post has its own draft.
            postDraftController = destroyer.own(new PostDraftController(getContext(), streamId, postId));
            postDraft = postDraftController.getOrCreatePostDraft();
            // On every draft change the poll UI is refreshed and the draft is checked for media
            // over the size limit.
            restarter.own(RestarterUtil.attach(postDraft, new DataChangedListener() {
                @Override
                public void dataChanged() {
                    if (postDraft.hasItem()) {
                        updatePolls();
                        boolean hasTooBigVideo = postDraft.getItem().hasTooBigMedia();
                        // Only a change of state acts. Example: flag false, draft now too big, so
                        // the flag becomes true, the oversized media are removed and the error
                        // shows if the fragment is attached. When the draft later reports false,
                        // the flag resets, so a later oversized medium warns again; an unchanged
                        // value does nothing.
                        if (videoSizeWarningShown != hasTooBigVideo) {
                            videoSizeWarningShown = hasTooBigVideo;
                            if (hasTooBigVideo) {
                                postDraftController.removeTooBigMediaFromPost();
                                if (isAdded()) {
                                    StreamPostEditorDialogs.showMediumTooBigError(getContext(), getMaxMediaFileSize());
                                }
                            }
                        }
                    }
                }
            }));

            // The thumbnail adapter is owned by both restarter and destroyer, so it follows both
            // lifecycles.
            thumbnailAdapter = restarter.own(destroyer.own(new ThumbnailAdapter(getContext(), getGlide(), postDraft)));
            labelAdapter = new LabelAdapter(getContext(), colors, true);

            userSuggestionAdapter = new UserSuggestionAdapter(getContext(), getGlide());

            // Tapping a ready image or video opens its preview; a thumbnail in any other state
            // offers removal instead.
            destroyer.own(thumbnailAdapter.getClickEventSource().add(new EventSource.Observer<MediumWrapper>() {
                @Override
                public void on(MediumWrapper mediumWrapper) {
                    switch (mediumWrapper.getState()) {
                        case READY_IMAGE:
                        case READY_VIDEO:
                            openMediumPreview(mediumWrapper.getMedium());
                            break;
                        default:
                            StreamPostEditorDialogs.showMediumRemoveDialog(getContext(), postDraftController, mediumWrapper);
                            break;
                    }
                }
            }));

            // Once camera permission is granted, the media picker opens; the request itself is
            // made by the add-photo button.
            permissionManager.granted.add(new EventSource.Observer<String>() {
                @Override
                public void on(String input) {
                    showMediaPicker();
                }
            });

            // Analytics records whether a new post was begun in this stream or an existing post is
            // being edited.
            if (isNewPost()) {
                analytics.trackPostCreationBeganWithStreamId(streamId);
            } else {
                analytics.trackPostEditingBegan(originalPost);
            }
        } else {
            finish();
        }
    }

    /**
     * The preview activity returns a medium id on RESULT_OK, which onActivityResult removes from
     * the draft.
     */
    private void openMediumPreview(Medium medium) {
        Intent intent = new ComposerMediumActivity.IntentBuilder(getContext(), medium)
                .build();
        startActivityForResult(intent, REQUEST_MEDIUM_PREVIEW);
    }

    @Override
    public void onAttach(Context context) {
        // The adapters are created in onCreate, which runs after the first onAttach, so they are
        // null then; on later attaches they are pointed at the new context.
        super.onAttach(context);

        if (thumbnailAdapter != null) {
            thumbnailAdapter.setContext(context);
        }
        if (userSuggestionAdapter != null) {
            userSuggestionAdapter.setContext(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.stream_post_editor_fragment);

        editTitle.setAdapter(userSuggestionAdapter);
        editTitle.setThreshold(1);
        editText.setAdapter(userSuggestionAdapter);
        editText.setThreshold(1);

        // A single formatting-stripping watcher serves both editors; attaching it through
        // restarter ties it to the restarter lifecycle.
        final TextWatcher textWatcher = new RemoveFormattingTextWatcher();
        restarter.own(RestarterUtil.attach(editTitle, textWatcher));
        restarter.own(RestarterUtil.attach(editText, textWatcher));

        // A search from an editor opens the user directory, and the request code records which
        // editor gets the chosen mention.
        restarter.own(RestarterUtil.attach(editText.searchRequests, new EventSource.Observer<String>() {
            @Override
            public void on(String searchQuery) {
                openUserDirectoryForMentions(REQUEST_MENTION_IN_TEXT, searchQuery);
            }
        }));
        restarter.own(RestarterUtil.attach(editTitle.searchRequests, new EventSource.Observer<String>() {
            @Override
            public void on(String searchQuery) {
                openUserDirectoryForMentions(REQUEST_MENTION_IN_TITLE, searchQuery);
            }
        }));

        // The label input sits as the stretched last item of the labels view; its suggestions are
        // scoped to this stream and it adds into the same label adapter the view shows.
        labels.setAdapter(labelAdapter);
        labels.setItemPadding(horizontalLabelSpacing, verticalLabelSpacing);
        labelSuggestionAdapter = new LabelSuggestionAdapter(getContext(), streamId, labelAdapter);
        labelInput.setAdapter(labelSuggestionAdapter);
        labelInput.setLabelAdapter(labelAdapter);
        labels.setTailView(labelInput);
        labels.setStretchTailView(true);

        // Highlight events from the label adapter are passed to the labels view by position.
        restarter.own(RestarterUtil.attach(labelAdapter.getHighlightSource(), new EventSource.Observer<Integer>() {
            @Override
            public void on(Integer position) {
                labels.highlightLabel(position);
            }
        }));

        // Runs after the views are bound, since it writes into the editors and the label adapter.
        loadPostDataIntoViews();

        // For a new post, the add-poll button and a tap on the preview both open the poll editor
        // with the draft's current options. An edited post cannot change its poll, so tapping the
        // preview only shows a warning.
        if (isNewPost()) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new PollEditorActivity.IntentBuilder(getContext(), postDraft.getItem().getOptions())
                            .build();
                    startActivityForResult(intent, REQUEST_POLL_EDITOR);
                }
            };
            addPollButton.setOnClickListener(clickListener);
            pollPreview.setOnClickListener(clickListener);
        } else {
            pollPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSnackbar(ch.beekeeper.sdk.ui.R.string.warning_poll_editing_not_possible);
                }
            });
        }

        // The add-photo button exists only when the feature flag allows photo uploads.
        if (preferences.getFeatureFlags().allowsPhotoUpload()) {
            addPhotoButton.setVisibility(View.VISIBLE);
            addPhotoButton.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onClick(View v) {
                    // Example: with a limit of 10 and 10 thumbnails, the limit message appears;
                    // with 9, camera permission is requested and granting it opens the picker.
                    if (thumbnailAdapter.getCount() >= preferences.getConfig().getMaxMediaOnPost()) {
                        showSnackbar(StringFormatter.format(getString(ch.beekeeper.sdk.ui.R.string.error_img_selection), preferences.getConfig().getMaxMediaOnPost()));
                    } else if (isAdded()) {
                        permissionManager.requestCamera(getContext(), StreamPostEditorFragment.this);
                    }
                }
            });
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }

        // Thumbnail padding uses the horizontal label spacing on both axes.
        thumbnails.setAdapter(thumbnailAdapter);
        thumbnails.setItemPadding(
                getResources().getDimensionPixelSize(ch.beekeeper.sdk.ui.R.dimen.label_spacing_horizontal),
                getResources().getDimensionPixelSize(ch.beekeeper.sdk.ui.R.dimen.label_spacing_horizontal));
        return view;
    }

    /**
     * The user selector opens with the typed query filled in; its result is routed by the request
     * code passed in.
     */
    private void openUserDirectoryForMentions(int requestCode, String query) {
        Intent intent = new UserSelectorActivity.IntentBuilder(getContext())
                .title(getString(ch.beekeeper.sdk.ui.R.string.title_mention_users))
                .search(query)
                .build();
        startActivityForResult(intent, requestCode);
    }

    @OnClick(R.id.beekeeper_stream_addpost_mention)
    public void addMention() {
        // The mention goes into the title if it has focus, otherwise into the body.
        EditText editTitle = (this.editTitle.hasFocus()) ? this.editTitle : this.editText;
        int selectionStart = editTitle.getSelectionStart();
        int selectionEnd = editTitle.getSelectionEnd();
        if (selectionStart == -1) {
            // Editor hasn't been focused yet
            selectionStart = editTitle.getText().length();
            selectionEnd = selectionStart;
        }
        // The returned offset moves the cursor past the inserted indicator. Example: an unfocused
        // body with 5 characters gets start and end 5, and the cursor lands at 5 plus the offset.
        int selectionOffset = MentionUtils.insertMentionIndicator(editTitle.getText(), selectionStart, selectionEnd);
        editTitle.setSelection(selectionStart + selectionOffset);
        showSoftKeyboard(editTitle);
    }

    @OnClick(R.id.beekeeper_stream_addpost_labels_button)
    public void addLabel() {
        // Focusing the tail input and opening the keyboard lets the user type a label straight
        // away.
        labelInput.requestFocus();
        showSoftKeyboard(labelInput);
    }

    private void showMediaPicker() {
        FilePickerIntent.Builder intentBuilder = new FilePickerIntent.Builder(getContext());
        // The picker offers videos only when video upload is allowed; otherwise it is titled as a
        // picture selection.
        if (canUploadVideos()) {
            intentBuilder = intentBuilder.imagesAndVideos();
        } else {
            intentBuilder = intentBuilder.title(ch.beekeeper.sdk.ui.R.string.title_select_picture);
        }
        startActivityForResult(intentBuilder.build(),
                REQUEST_MEDIUM_SELECTION);
    }

    private boolean canUploadVideos() {
        // Whether videos may be uploaded depends on the admin check below.
        return preferences.getFeatureFlags().canUploadVideos(hasAdminPermissions());
    }

    private boolean hasAdminPermissions() {
        // Because && binds tighter than ||, this is true for a global admin or for an admin of
        // this stream, with each side guarded by hasItem.
        return user.hasItem() && user.getItem().isAdmin() || stream.hasItem() && stream.getItem().getSelf().isStreamAdmin();
    }

    private void loadPostDataIntoViews() {
        // Shared content takes priority over the draft; when it is present the draft is not copied
        // in and postLoaded stays false.
        if (sharedText != null || !CollectionUtils.isEmpty(sharedFileUris)) {
            if (sharedText != null) {
                editText.setText(sharedText);
                sharedText = null;
            }
            if (sharedFileUris != null) {
                ContentResolver contentResolver = getContext().getContentResolver();
                List<Uri> uris = new ArrayList<>();
                // Images are always kept; videos only when video upload is allowed. Example: an
                // image, a video and a file that is neither, without video permission, leaves only
                // the image.
                for (Uri uri : sharedFileUris) {
                    if (FileUtils.isImage(uri, contentResolver) || (FileUtils.isVideo(uri, contentResolver) && canUploadVideos())) {
                        uris.add(uri);
                    }
                }
                if (!uris.isEmpty()) {
                    addMedia(uris);
                }
                sharedFileUris = null;
            }
        } else if (postDraft.hasItem() && !postLoaded) {
            postLoaded = true;
            CharSequence title = MentionUtils.getTextForEditor(postDraft.getItem().getTitle(), postDraft.getItem().getMentionDetails(),
                    colors.getLink());
            CharSequence text = MentionUtils.getTextForEditor(postDraft.getItem().getText(), postDraft.getItem().getMentionDetails(),
                    colors.getLink());
            editTitle.setText(title);
            editText.setText(text);
            List<String> labels = RealmUtils.toStringList(postDraft.getItem().getLabels());
            for (String label : labels) {
                labelAdapter.addLabel(label);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu, ch.beekeeper.sdk.ui.R.menu.stream_post_editor_fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the save item is handled here; any other item goes to the base class.
        if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_save_post) {
            save();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void save() {
        // Ignored while another blocking action runs or when no draft is loaded; media still
        // pending or uploading stop the save with a message.
        if (!isBlockingActionInProgress() && postDraft.hasItem()) {
            if (postDraft.getItem().hasPendingOrUploadingMedia()) {
                showSnackbar(ch.beekeeper.sdk.ui.R.string.error_media_still_uploading);
            } else {
                // The checks and request below read media and options from the object
                // RealmUtils.detachFromRealm returns.
                PostDraft postDraft = RealmUtils.detachFromRealm(getContext(), this.postDraft.getItem());
                List<Medium> media = postDraft.getMedia();
                List<PollOption> options = postDraft.getOptions();
                // Failed media block saving for new and edited posts alike.
                if (MediumUtil.containsFailedMedia(media) || postDraft.hasFailedUploads()) {
                    StreamPostEditorDialogs.showFailedMediaError(getContext());
                } else {
                    hideSoftKeyboard();
                    labelInput.clearFocus();
                    String postTitle = getPostTitle();
                    String postText = getPostText();
                    // The title does not count as content. Example: a post with a title but no
                    // body, media or poll is rejected and focus moves to the body.
                    if (postText.isEmpty() && options.isEmpty() && media.isEmpty()) {
                        editText.requestFocus();
                        showSnackbar(ch.beekeeper.sdk.ui.R.string.error_post_text_must_not_be_empty);
                    } else {
                        // A new post is created with its poll options; an edit sends no options,
                        // as polls cannot be changed after posting.
                        Promise<Boolean, BeekeeperServiceException, Void> promise = isNewPost() ?
                                postController.createPost(streamId, postTitle, postText, labelAdapter.getAllLabels(), media, options) :
                                postController.editPost(postId, postTitle, postText, labelAdapter.getAllLabels(), media);
                        // The draft is deleted and the screen closed only after the request
                        // succeeds. On failure a bad request shows the server's message, any other
                        // error a generic one, and retry re-runs save with all its checks.
                        handleBlockingAction(promise
                                .then(new DonePipe<Boolean, Void, BeekeeperServiceException, Void>() {
                                    @Override
                                    public Promise<Void, BeekeeperServiceException, Void> pipeDone(Boolean result) {
                                        return deleteDraftAndFinish();
                                    }
                                })
                                .fail(new FailCallback<BeekeeperServiceException>() {
                                    @Override
                                    public void onFail(BeekeeperServiceException result) {
                                        errorHandler.handle(new ErrorHandler.Builder(result)
                                                .dialog()
                                                .message(result.isBadRequest() ? result.getMessage() : getString(ch.beekeeper.sdk.ui.R.string.error_failed_to_save_post))
                                                .retry(new ErrorHandler.RetryAction() {
                                                    @Override
                                                    public void retry() {
                                                        save();
                                                    }
                                                })
                                        );
                                    }
                                }));
                    }
                }
            }
        }
    }

    private Promise<Void, BeekeeperServiceException, Void> deleteDraftAndFinish() {
        // finish runs only once the draft deletion has completed, after upload notifications are
        // cleared.
        return postDraftController.deleteDraft().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.clearNotifications(getContext());
                finish();
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Always returns true, so back is consumed; while a blocking action runs it does nothing.
        // With changes, a discard warning appears whose first listener saves and whose second
        // records a cancel and deletes the draft; without changes the cancel is recorded and the
        // draft deleted directly.
        if (!isBlockingActionInProgress()) {
            if (hasChanges()) {
                DialogBuilder.createDiscardWarning(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isNewPost()) {
                            analytics.trackPostCreationCanceledWithStreamId(streamId, true);
                        } else {
                            analytics.trackPostEditingCanceled(originalPost, true);
                        }
                        handleActionPromise(deleteDraftAndFinish());
                    }
                }).show();
            } else {
                if (isNewPost()) {
                    analytics.trackPostCreationCanceledWithStreamId(streamId, false);
                } else {
                    analytics.trackPostEditingCanceled(originalPost, false);
                }
                handleActionPromise(deleteDraftAndFinish());
            }
        }
        return true;
    }

    private boolean hasChanges() {
        // With no draft this reports no change. Otherwise title, text, labels, media and poll
        // options are compared with originalPost, and media still pending or uploading always
        // count as a change.
        boolean changed = false;
        if (postDraft.hasItem()) {
            String title = getPostTitle();
            String text = getPostText();
            changed = !TextUtils.equals(originalPost.getTitle(), title) || !TextUtils.equals(originalPost.getText(), text) ||
                    !labelAdapter.getAllLabels().equals(RealmUtils.toStringList(originalPost.getLabels())) ||
                    !MediumUtil.equals(originalPost.getMedia(), postDraft.getItem().getMedia()) ||
                    postDraft.getItem().hasPendingOrUploadingMedia() ||
                    !PollUtils.equals(originalPost.getOptions(), postDraft.getItem().getOptions());
        }
        return changed;
    }

    private String getPostTitle() {
        // Converts the editor text, mentions included, into the form that is saved and sent.
        return MentionUtils.getTextForSaving(editTitle.getText());
    }

    private String getPostText() {
        return MentionUtils.getTextForSaving(editText.getText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard goes to whatever has focus; with nothing focused, it goes to the title if
        // the title is empty and to the body otherwise.
        setTitle(isNewPost() ? ch.beekeeper.sdk.ui.R.string.title_new_post : ch.beekeeper.sdk.ui.R.string.title_edit_post);
        if (getActivity() != null) {
            if (getActivity().getCurrentFocus() == null) {
                if (editTitle.getText().length() == 0) {
                    showSoftKeyboard(editTitle);
                } else {
                    showSoftKeyboard(editText);
                }
            } else {
                showSoftKeyboard(getActivity().getCurrentFocus());
            }
        }
    }

    @Override
    public void onPause() {
        // Each pause writes the editor state to the draft, so edits survive leaving the screen.
        super.onPause();
        hideSoftKeyboard();
        saveDraft();
    }

    private void saveDraft() {
        // Only title, text and labels are written here; media and poll options already reach the
        // draft through the controller when they change.
        if (postDraft.hasItem()) {
            postDraftController.updateDraft(getPostTitle(), getPostText(), labelAdapter.getAllLabels());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers and editors leave the draft
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MEDIUM_PREVIEW: {
                    // The extra keys are string literals that must match the keys the called
                    // activities use; a missing id reads as 0.
                    int id = data.getIntExtra("ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id", 0);
                    postDraftController.removeMediumFromPost(id);
                    break;
                }
                case REQUEST_POLL_EDITOR: {
                    List<PollOption> options = PollUtils.fromBundle(data.getBundleExtra("ch.beekeeper.sdk.ui.activities.PollEditorActivity.options"));
                    postDraftController.updatePollOptions(options);
                    break;
                }
                case REQUEST_MEDIUM_SELECTION:
                    // If no usable files come back from the picker, an upload error shows instead.
                    List<Uri> files = new FilePickerIntent.Parser().getFiles(data, getContext());
                    if (files.isEmpty()) {
                        showSnackbar(ch.beekeeper.sdk.ui.R.string.error_photo_upload);
                    } else {
                        addMedia(files);
                    }
                    break;
                // The user name, display name and original search text let the editor replace the
                // typed query with the mention.
                case REQUEST_MENTION_IN_TEXT:
                    String mentionInTextName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name");
                    String mentionInTextDisplayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name");
                    String mentionInTextQuery = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search");
                    editText.addMention(mentionInTextName, mentionInTextDisplayName, mentionInTextQuery);
                    break;
                case REQUEST_MENTION_IN_TITLE:
                    String mentionInTitleName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name");
                    String mentionInTitleDisplayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name");
                    String mentionInTitleQuery = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search");
                    editTitle.addMention(mentionInTitleName, mentionInTitleDisplayName, mentionInTitleQuery);
                    break;
            }
        }
    }

    private void addMedia(List<Uri> files) {
        // Files beyond the limit are dropped. Example: limit 10, 8 media already in the draft, 4
        // picked gives 12, so the message shows and only the first 2 are kept.
        int numberOfMedia = postDraft.getItem().getMediumWrappers().size();
        if (files.size() + numberOfMedia > preferences.getConfig().getMaxMediaOnPost()) {
            showSnackbar(StringFormatter.format(getString(ch.beekeeper.sdk.ui.R.string.error_img_selection), preferences.getConfig().getMaxMediaOnPost()));
            files = files.subList(0, preferences.getConfig().getMaxMediaOnPost() - numberOfMedia);
        }
        // The size limit goes along with the files; oversized media are later caught by the draft
        // listener in onCreate.
        postDraftController.addMediaToPost(files, getMaxMediaFileSize());
    }

    private long getMaxMediaFileSize() {
        // Used both when adding media and in the too-big error message, so both use the same
        // admin-dependent limit.
        return preferences.getConfig().getMaxVideoUploadSize(hasAdminPermissions());
    }

    private void updatePolls() {
        // Called from the draft listener on every change.
        final List<PollOption> options = postDraft.getItem().getOptions();
        int grayColor = getResources().getColor(ch.beekeeper.sdk.ui.R.color.default_button);

        // The add-poll button shows only for new posts when polls are allowed; it is tinted in the
        // link color while options exist and gray otherwise.
        boolean showAddButton = preferences.getFeatureFlags().canPostPolls() && isNewPost();
        addPollButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
        addPollButton.setColorFilter(!options.isEmpty() ? colors.getLink() : grayColor, PorterDuff.Mode.SRC_IN);

        // The preview shows only when options exist, limited to the first few.
        pollPreviewContainer.setVisibility(!options.isEmpty() ? View.VISIBLE : View.GONE);
        pollPreview.setOptions(options, false, 0, colors.getLink(), false, MAX_POLL_OPTIONS_VISIBLE);
    }

    private boolean isNewPost() {
        // Create versus edit throughout the screen follows the original post, not postId.
        return originalPost.isNew();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission manager decides whether to fire its granted event, which opens the media
        // picker.
        permissionManager.handle(requestCode, permissions, grantResults);
    }

    /**
     * A postId of 0 starts a new post; the id is always stored, and onCreate reads 0 back as new.
     * Text and file URIs may be null when nothing is shared.
     */
    public static StreamPostEditorFragment newInstance(int streamId, int postId, String text, ArrayList<Uri> fileUris) {
        StreamPostEditorFragment fragment = new StreamPostEditorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STREAM_ID, streamId);
        args.putInt(ARG_POST_ID, postId);
        args.putString(ARG_TEXT, text);
        args.putParcelableArrayList(ARG_FILE_URIS, fileUris);
        fragment.setArguments(args);
        return fragment;
    }
}
