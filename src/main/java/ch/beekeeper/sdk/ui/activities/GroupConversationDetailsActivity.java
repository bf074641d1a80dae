package ch.beekeeper.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.GroupMember;
import ch.beekeeper.sdk.core.model.GroupMemberUser;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.dialogs.ConversationDialogs;
import ch.beekeeper.sdk.ui.dto.MuteConversation;
import ch.beekeeper.sdk.ui.fragments.UploadFragment;
import ch.beekeeper.sdk.ui.utils.dialog.MenuDialogBuilder;
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent;

import java.io.File;
import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Details of a group conversation: picture, name, notifications, members and leaving. Admins of
 * the group can also rename it, change its picture, add people, make members admins and remove
 * them. When the conversation is gone (left, or removed meanwhile) the screen closes with
 * RESULT_CONVERSATION_GONE, which closes the conversation screen behind it as well.
 */
public class GroupConversationDetailsActivity extends BaseActivity implements UploadFragment.UploadResponseListener {

    private static final String EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity.conversationId";

    /**
     * Result code telling the conversation screen that the conversation no longer exists.
     */
    public static final int RESULT_CONVERSATION_GONE = 32;

    private static final int REQUEST_SELECT_PICTURE = 1;
    private static final int REQUEST_ADD_PEOPLE = 2;

    private AvatarView avatarView;
    private View avatarProgress;
    private TextView nameView;
    private TextView muteButton;
    private View addPeopleButton;
    private ViewGroup membersContainer;
    private View leaveButton;

    private ConversationController conversationController;
    private UploadFragment uploadFragment;

    private int conversationId;
    private SingleItemData<Conversation> conversation;
    private ListData<GroupMember> members;
    /**
     * Set once the conversation was there, so its disappearance can be told from not being loaded.
     */
    private boolean conversationLoaded;
    /**
     * An upload result delivered by the retained UploadFragment before the views were set up.
     */
    @Nullable private Medium pendingUploadedPicture;

    private final EventSource<MuteConversation> mutingSource = new EventSource<>();

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, int conversationId) {
            intent = new Intent(context, GroupConversationDetailsActivity.class);
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_conversation_details);
        setTitle(R.string.title_group_conversation_details);

        if (!getExtras().containsKey(EXTRA_CONVERSATION_ID)) {
            finish();
            return;
        }
        conversationId = getExtras().getInt(EXTRA_CONVERSATION_ID);

        avatarView = (AvatarView) findViewById(R.id.group_details_avatar);
        avatarProgress = findViewById(R.id.group_details_avatar_progress);
        nameView = (TextView) findViewById(R.id.group_details_name);
        muteButton = (TextView) findViewById(R.id.group_details_mute);
        addPeopleButton = findViewById(R.id.group_details_add_people);
        membersContainer = (ViewGroup) findViewById(R.id.group_details_members);
        leaveButton = findViewById(R.id.group_details_leave);

        conversationController = destroyer.own(new ConversationController(getContext()));
        setupUploadFragment();

        conversation = conversationController.getConversation(conversationId);
        conversation.addChangeListener(new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateHeader();
            }
        });
        members = conversationController.getGroupMembers(conversationId);
        members.addChangeListener(new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateMembers();
            }
        });

        destroyer.own(mutingSource.add(new EventSource.Observer<MuteConversation>() {
            @Override
            public void on(MuteConversation muteConversation) {
                mute(muteConversation.getHours());
            }
        }));

        setupClickListeners();
        updateHeader();
        updateMembers();

        if (pendingUploadedPicture != null) {
            onUploadSuccess(pendingUploadedPicture);
            pendingUploadedPicture = null;
        }
    }

    private void setupUploadFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        uploadFragment = (UploadFragment) fragmentManager.findFragmentByTag(UploadFragment.FRAGMENT_TAG);
        if (uploadFragment == null) {
            uploadFragment = new UploadFragment.Builder().build();
            fragmentManager.beginTransaction()
                    .add(uploadFragment, UploadFragment.FRAGMENT_TAG)
                    .commitNow();
        }
        if (uploadFragment.isUploadInProgress()) {
            avatarProgress.setVisibility(View.VISIBLE);
        }
    }

    private void setupClickListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdmin()) {
                    selectPicture();
                }
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdmin()) {
                    showRenameDialog();
                }
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });
        addPeopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPeople();
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversationController.shouldUpdate(conversation)) {
            handleActionPromise(conversationController.update(conversation), R.string.error_failed_to_load_conversation);
        }
        if (conversationController.shouldUpdate(members)) {
            handleActionPromise(conversationController.update(members));
        }
    }

    private boolean isAdmin() {
        return conversation.hasItem() && conversation.getItem().isValid() && conversation.getItem().isAdmin();
    }

    private void updateHeader() {
        if (isFinishing()) {
            return;
        }
        if (!conversation.hasItem() || !conversation.getItem().isValid()) {
            if (conversationLoaded) {
                closeAsGone();
            }
            return;
        }
        conversationLoaded = true;
        Conversation item = conversation.getItem();
        nameView.setText(item.getName());
        if (!uploadFragment.isUploadInProgress()) {
            avatarView.setAvatarUrl(item.getAvatar(), getGlide());
        }
        muteButton.setText(item.isMuted() ? R.string.btn_unmute : R.string.btn_mute);
        addPeopleButton.setVisibility(item.isAdmin() ? View.VISIBLE : View.GONE);
        // Admin actions on members depend on the own role.
        updateMembers();
    }

    /**
     * Member rows are rebuilt on every change; groups are small.
     */
    private void updateMembers() {
        if (isFinishing()) {
            return;
        }
        membersContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < members.getCount(); i++) {
            final GroupMember member = members.getItem(i);
            GroupMemberUser user = member.getUser();
            View row = inflater.inflate(R.layout.user_item, membersContainer, false);
            ((AvatarView) row.findViewById(R.id.beekeeper_user_avatar)).setAvatarUrl(user.getAvatar(), getGlide());
            ((TextView) row.findViewById(R.id.beekeeper_user_display_name)).setText(user.getDisplayName());
            TextView extensionView = (TextView) row.findViewById(R.id.beekeeper_user_display_name_extension);
            if (GroupMember.ROLE_ADMIN.equals(member.getRole())) {
                extensionView.setText(R.string.label_admin);
            } else {
                extensionView.setText(user.getDisplayNameExtension());
            }
            extensionView.setVisibility(TextUtils.isEmpty(extensionView.getText()) ? View.GONE : View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMemberActions(member);
                }
            });
            membersContainer.addView(row);
        }
    }

    private boolean isMe(GroupMember member) {
        return member.getUser().getId().equals(preferences.getUserId());
    }

    private void showMemberActions(final GroupMember member) {
        final GroupMemberUser user = member.getUser();
        MenuDialogBuilder builder = new MenuDialogBuilder(getContext())
                .addEntry(R.string.btn_view_profile, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        startActivity(new ProfileActivity.IntentBuilder(getContext(), user.getName()).build());
                    }
                });
        if (isAdmin() && !isMe(member)) {
            final boolean memberIsAdmin = GroupMember.ROLE_ADMIN.equals(member.getRole());
            builder.addEntry(memberIsAdmin ? R.string.btn_remove_admin : R.string.btn_make_admin, new MenuDialogBuilder.Action() {
                @Override
                public void execute() {
                    setRole(member, memberIsAdmin ? GroupMember.ROLE_MEMBER : GroupMember.ROLE_ADMIN);
                }
            });
            builder.addEntry(R.string.btn_remove_from_group, ContextCompat.getColor(getContext(), R.color.warning), new MenuDialogBuilder.Action() {
                @Override
                public void execute() {
                    showRemoveDialog(member);
                }
            });
        }
        builder.show();
    }

    private void setRole(GroupMember member, String role) {
        Promise<Void, BeekeeperServiceException, Void> promise = conversationController.setGroupMemberRole(conversationId, member, role)
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        updateMembers();
                    }
                });
        handleBlockingAction(promise);
        handleActionPromise(promise, R.string.error_failed_to_change_member_role);
    }

    private void showRemoveDialog(final GroupMember member) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.warning_remove_from_group)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Promise<Void, BeekeeperServiceException, Void> promise = conversationController.removeFromGroup(conversationId, member)
                                .done(new DoneCallback<Void>() {
                                    @Override
                                    public void onDone(Void result) {
                                        updateMembers();
                                    }
                                });
                        handleBlockingAction(promise);
                        handleActionPromise(promise, R.string.error_failed_to_remove_member);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void showRenameDialog() {
        final EditText input = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.profile_custom_field_value_editable, null);
        input.setHint(R.string.label_group_name);
        input.setText(conversation.getItem().getName());
        input.setSelection(input.length());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.btn_rename_group)
                .setView(input)
                .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            Promise<Void, BeekeeperServiceException, Void> promise = conversationController.rename(conversationId, name);
                            handleBlockingAction(promise);
                            handleActionPromise(promise, R.string.error_failed_to_rename_group);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void toggleMute() {
        if (!conversation.hasItem() || !conversation.getItem().isValid()) {
            return;
        }
        if (conversation.getItem().isMuted()) {
            mute(0);
        } else {
            ConversationDialogs.showNotificationSettingsDialog(getContext(), new RealmSingleItemData<>(conversation.getItem()), mutingSource);
        }
    }

    /**
     * Zero hours unmutes.
     */
    private void mute(final long hours) {
        Promise<Void, BeekeeperServiceException, Void> promise = conversationController.mute(conversationId, hours)
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        showSnackbar(hours == 0 ? R.string.message_chat_unmuted : R.string.message_chat_muted);
                    }
                });
        handleActionPromise(promise, hours == 0 ? R.string.error_failed_to_unmute_group : R.string.error_failed_to_mute_group);
    }

    private void openAddPeople() {
        String[] memberNames = new String[members.getCount()];
        for (int i = 0; i < memberNames.length; i++) {
            memberNames[i] = members.getItem(i).getUser().getName();
        }
        Intent intent = new GroupConversationAddUserActivity.IntentBuilder(getContext(), conversationId)
                .selected(memberNames)
                .build();
        startActivityForResult(intent, REQUEST_ADD_PEOPLE);
        overridePendingTransition(GroupConversationAddUserActivity.getTransitionIn(), 0);
    }

    private void showLeaveDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.warning_leave_group)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void leave() {
        Promise<Void, BeekeeperServiceException, Void> promise = conversationController.leave(conversationId)
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        closeAsGone();
                    }
                });
        handleBlockingAction(promise);
        handleActionPromise(promise, R.string.error_failed_to_leave_group);
    }

    private void closeAsGone() {
        if (!isFinishing()) {
            setResult(RESULT_CONVERSATION_GONE);
            finish();
        }
    }

    private void selectPicture() {
        if (uploadFragment.isUploadInProgress()) {
            return;
        }
        Intent intent = new FilePickerIntent.Builder(getContext())
                .title(R.string.title_select_picture)
                .includeCamera(true)
                .multiple(false)
                .build();
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SELECT_PICTURE) {
            List<Uri> uris = new FilePickerIntent.Parser().getFiles(data, getContext());
            if (uris.isEmpty()) {
                showSnackbar(R.string.error_group_chat_image_upload_failed);
            } else {
                compressAndUploadPicture(uris.get(0));
            }
        } else if (requestCode == REQUEST_ADD_PEOPLE) {
            // Adding a member invalidated the stored members, so they are fetched again.
            handleActionPromise(conversationController.update(members));
        }
    }

    private void compressAndUploadPicture(Uri pictureUri) {
        compressAvatar(pictureUri, new DoneCallback<File>() {
            @Override
            public void onDone(File file) {
                avatarView.setAvatarFile(file, getGlide());
                avatarProgress.setVisibility(View.VISIBLE);
                uploadFragment.uploadGroupAvatar(file);
            }
        });
    }

    @Override
    public void onUploadSuccess(Medium medium) {
        if (conversation == null) {
            pendingUploadedPicture = medium;
            return;
        }
        Promise<Void, BeekeeperServiceException, Void> promise = conversationController.changeGroupImage(conversationId, medium.getId());
        promise.always(new AlwaysCallback<Void, BeekeeperServiceException>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, BeekeeperServiceException rejected) {
                avatarProgress.setVisibility(View.GONE);
                updateHeader();
            }
        });
        handleActionPromise(promise, R.string.error_group_chat_image_upload_failed);
    }

    @Override
    public void onUploadFailure(Exception e) {
        if (conversation == null) {
            return;
        }
        avatarProgress.setVisibility(View.GONE);
        showSnackbar(R.string.error_group_chat_image_upload_failed);
        updateHeader();
    }
}
