/*
 * Lets the user pick members for a new group chat, give it a name and a picture, then creates the
 * conversation and returns its id to the calling activity. The base class's profile list gets a
 * header that holds the name field and the avatar. Tapping a profile toggles its checkbox within
 * the configured member limit. Tapping the avatar asks for camera permission, and the grant event
 * opens a picker. The picked image is compressed, shown in the avatar through avatarFile and
 * uploaded, and the returned medium id goes into avatarId for the create request.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.SimpleSingleItemWrapper;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.FileDestroyer;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.sdk.ui.controllers.UploadController;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.PermissionManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent;

import java.io.File;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class GroupConversationCreateFragment extends BaseProfilesFragment {

    /**
     * Request code that links onActivityResult back to the picker started by
     * openPictureChangeDialog.
     */
    private static final int RESULT_PICTURE_SELECTION = 21;

    private ConversationController conversationController;

    ProgressBar avatarProgress;

    AvatarView avatarView;

    EditText groupChatName;

    View header;

    RecyclerView list;

    /**
     * Id of the uploaded avatar medium. It stays null until an upload succeeds, so a group created
     * before then is sent without one.
     */
    private Integer avatarId = null;
    /**
     * Holds the compressed avatar file. Its change listener, registered in onCreate, switches the
     * avatar view between this file and the placeholder drawable.
     */
    private SimpleSingleItemWrapper<File> avatarFile = new SimpleSingleItemWrapper<>();

    /**
     * Tracks the avatar upload. Its onChanged event toggles the progress bar and rebuilds the
     * menu, which hides Create while the upload is in progress.
     */
    private final LoadingIndicator uploadLoadingIndicator = new LoadingIndicator();
    private final PermissionManager permissionManager = new PermissionManager();
    /**
     * Takes ownership of each compressed avatar file and is itself owned by the fragment's
     * destroyer.
     */
    private FileDestroyer fileDestroyer;
    private UploadController uploadController;

    public static GroupConversationCreateFragment newInstance() {
        return new GroupConversationCreateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both controllers are handed to destroyer, which ties their lifetime to the fragment.
        conversationController = destroyer.own(new ConversationController(getContext()));
        uploadController = destroyer.own(new UploadController(getContext()));

        // The two observers below touch avatarProgress and avatarView, and those fields are
        // assigned in onCreateView, not here.
        restarter.own(RestarterUtil.attach(uploadLoadingIndicator.onChanged, new EventSource.Observer<LoadingIndicator>() {
            @Override
            public void on(LoadingIndicator loadingIndicator) {
                avatarProgress.setVisibility(loadingIndicator.isInProgress() ? View.VISIBLE : View.GONE);
                invalidateOptionsMenu();
            }
        }));
        restarter.own(RestarterUtil.attach(avatarFile, new DataChangedListener() {
            @Override
            public void dataChanged() {
                if (avatarFile.hasItem()) {
                    avatarView.setAvatarFile(avatarFile.getItem(), getGlide());
                } else {
                    avatarView.setImageResource(R.drawable.group_avatar_placeholder);
                }
            }
        }));

        fileDestroyer = destroyer.own(new FileDestroyer());

        // The camera permission grant, requested from the avatar click, is the only place in this
        // class that opens the picture picker.
        destroyer.own(permissionManager.granted.add(new EventSource.Observer<String>() {
            @Override
            public void on(String s) {
                openPictureChangeDialog();
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        view.setBackgroundColor(getResources().getColor(R.color.cell_background));

        // The header is kept in a field so that onSearchFocusChanged can detach it and attach it
        // again.
        header = inflater.inflate(R.layout.group_conversation_create_header, view, false);
        adapter.setHeaderView(header);

        groupChatName = (EditText) header.findViewById(R.id.group_name_edittext);
        avatarView = (AvatarView) header.findViewById(R.id.group_avatar);
        avatarProgress = (ProgressBar) header.findViewById(R.id.group_avatar_progress);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the request once the fragment is detached, because the request needs the
                // attached context.
                if (isAdded()) {
                    permissionManager.requestCamera(getContext(), GroupConversationCreateFragment.this);
                }
            }
        });

        // Shows the initial "x of y" subtitle before any member is picked.
        updateSubtitle();

        return view;
    }

    @Override
    protected void setupAdapter() {
        adapter.showCheckboxes(true);
        adapter.showAlphabet(true);
    }

    @Override
    void onUserClicked(final Profile user) {
        boolean currentlySelected = adapter.isUserSelected(user.getName());
        if (!currentlySelected && getNumberOfGroupMembersIncludingMe() >= getMaxMembers()) {
            int membersExcludingMe = getNumberOfGroupMembersIncludingMe() - 1;
            showSnackbar(StringFormatter.format(getString(R.string.error_max_group_members_reached), membersExcludingMe));
        } else {
            adapter.setUserSelected(user.getName(), !currentlySelected);

            // After each pick, focus leaves the name field and the search query is cleared.
            groupChatName.clearFocus();
            clearSearchQuery();

            updateSubtitle();
            // The menu is rebuilt so that Create's visibility follows the new member count.
            invalidateOptionsMenu();
        }
    }

    private int getMaxMembers() {
        // Read from the config on every call. Callers compare it against a count that includes the
        // current user.
        return preferences.getConfig().getMaxUsersInGroupChat();
    }

    private void updateSubtitle() {
        // Both numbers leave out the current user. With a max of 10 and 3 selected, the subtitle
        // shows 3 of 9.
        int membersExcludingMe = getNumberOfGroupMembersIncludingMe() - 1;
        int maxMembersExcludingMe = getMaxMembers() - 1;
        setSubtitle(StringFormatter.format(getString(R.string.label_x_of_y_group_members), membersExcludingMe, maxMembersExcludingMe));
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    protected boolean isCurrentUserExcluded() {
        return true;
    }

    @Override
    protected void onSearchFocusChanged(boolean hasFocus) {
        super.onSearchFocusChanged(hasFocus);

        // While searching, the header is removed from the adapter. When focus leaves, the header
        // is restored and the list is scrolled to the top if it is already at offset zero.
        if (hasFocus) {
            adapter.setHeaderView(null);
        } else {
            adapter.setHeaderView(header);
            if (list != null && list.computeVerticalScrollOffset() == 0) {
                list.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu, R.menu.group_conversation_create_activity);
        initSearchView(menu);

        // Create is shown only when at least one other member is selected (count > 1 including me)
        // and no avatar upload is running, so the request never goes out while avatarId may still
        // change.
        boolean canCreate = getNumberOfGroupMembersIncludingMe() > 1 && !uploadLoadingIndicator.isInProgress();
        menu.findItem(R.id.action_create).setVisible(canCreate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_create) {
            createGroup();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private int getNumberOfGroupMembersIncludingMe() {
        // The current user is left out of the list (isCurrentUserExcluded) but still counts as a
        // member, hence the plus one.
        return adapter.getSelectedUsers().length + 1;
    }

    private void createGroup() {
        // The name is sent exactly as typed, and avatarId may be null.
        String groupName = groupChatName.getText().toString();
        String[] usernames = adapter.getSelectedUsers();
        handleBlockingAction(
                conversationController.createGroupConversation(groupName, avatarId, usernames)
                        .done(new DoneCallback<Conversation>() {
                            @Override
                            public void onDone(Conversation group) {
                                // On success the new conversation id goes back to the caller under
                                // the extra key below before the fragment finishes. On failure the
                                // create-failed message is shown.
                                Intent data = new Intent();
                                data.putExtra("ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId", group.getId());
                                setResult(Activity.RESULT_OK, data);

                                analytics.trackConversationCreated(group.getId());

                                finish();
                            }
                        })
                        .fail(new FailCallback<BeekeeperServiceException>() {
                            @Override
                            public void onFail(BeekeeperServiceException error) {
                                errorHandler.handle(error, R.string.error_failed_to_create_group);
                            }
                        }));
    }

    private void openPictureChangeDialog() {
        // A single-selection picker that also offers the camera, which is why camera permission is
        // requested before it opens.
        Intent intent = new FilePickerIntent.Builder(getContext())
                .title(R.string.title_select_picture)
                .includeCamera(true)
                .multiple(false)
                .build();

        startActivityForResult(intent, RESULT_PICTURE_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled results are left to the superclass only.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_PICTURE_SELECTION) {
            FilePickerIntent.Parser parser = new FilePickerIntent.Parser();
            List<Uri> uris = parser.getFiles(data, getContext());

            // An OK result with no files is reported as a failed upload. If several files come
            // back, only the first is used.
            if (uris.isEmpty()) {
                showSnackbar(R.string.error_group_chat_image_upload_failed);
            } else {
                compressAndUploadPicture(uris.get(0));
            }
        }
    }

    private void compressAndUploadPicture(Uri pictureUri) {
        // The target pixel size comes from a resource integer. An OutOfMemoryError during
        // compression shows its own message, and any other failure shows the generic photo error.
        int size = getResources().getInteger(R.integer.avatar_compress_size_in_pixels);
        new ImageCompressor(getContext(), getGlide())
                .process(pictureUri, size)
                .done(new DoneCallback<File>() {
                    @Override
                    public void onDone(File file) {
                        // The preview updates from the compressed file before the upload starts,
                        // while avatarId is set only once the upload succeeds.
                        avatarFile.setData(fileDestroyer.own(file));
                        uploadPicture(file);
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable error) {
                        showSnackbar(error instanceof OutOfMemoryError ? R.string.error_failed_to_load_picture_out_of_memory : R.string.error_photo_upload);
                    }
                });
    }

    private void uploadPicture(File file) {
        // Passing the promise to the indicator makes isInProgress follow the upload, and
        // onCreateOptionsMenu reads that value.
        uploadLoadingIndicator.withPromise(
                uploadController.uploadGroupAvatar(Uri.fromFile(file))
                        .done(new DoneCallback<Medium>() {
                            @Override
                            public void onDone(Medium medium) {
                                avatarId = medium.getId();
                            }
                        })
                        .fail(new FailCallback<BeekeeperServiceException>() {
                            @Override
                            public void onFail(BeekeeperServiceException error) {
                                // Upload errors show the photo upload message, and the builder's
                                // ignoreOffline flag applies to offline errors.
                                errorHandler.handle(new ErrorHandler.Builder(error)
                                        .message(R.string.error_photo_upload)
                                        .ignoreOffline());
                            }
                        }));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to the permission manager, whose granted event (subscribed in onCreate)
        // opens the picker.
        permissionManager.handle(requestCode, permissions, grantResults);
    }
}
