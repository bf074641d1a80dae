package ch.beekeeper.sdk.core.database;

import ch.beekeeper.sdk.core.model.Announcement;
import ch.beekeeper.sdk.core.model.AppVersionSentinel;
import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Draft;
import ch.beekeeper.sdk.core.model.DropdownOption;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.FileDownload;
import ch.beekeeper.sdk.core.model.FileUpload;
import ch.beekeeper.sdk.core.model.GroupConversationDetails;
import ch.beekeeper.sdk.core.model.GroupMember;
import ch.beekeeper.sdk.core.model.GroupMemberUser;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumProgress;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.NavigationExtension;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.model.StreamSelf;
import ch.beekeeper.sdk.core.model.Sync;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.model.Update;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon;
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsOption;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;
import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper;
import ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;

import io.realm.annotations.RealmModule;

/**
 * The model classes of the core library; a Realm opened with this module holds exactly these.
 */
@RealmModule(classes = {
        ActionWrapper.class,
        AddonWrapper.class,
        Announcement.class,
        AppVersionSentinel.class,
        ArchiveConversationAction.class,
        AwaitIncomingMessageAddon.class,
        ChannelCredentials.class,
        Comment.class,
        CommentTranslation.class,
        Conversation.class,
        Draft.class,
        DropdownOption.class,
        Field.class,
        FileAttachment.class,
        FileDownload.class,
        FileUpload.class,
        GroupConversationDetails.class,
        GroupMember.class,
        GroupMemberUser.class,
        HighlightLastMessageAddon.class,
        InputOptionsAddon.class,
        InputOptionsOption.class,
        LanguageInformation.class,
        Link.class,
        Medium.class,
        MediumProgress.class,
        MediumVersion.class,
        MediumWrapper.class,
        MentionDetail.class,
        Message.class,
        NavigationExtension.class,
        Notification.class,
        PollOption.class,
        Post.class,
        PostDraft.class,
        PostTranslation.class,
        Profile.class,
        ProgressAddon.class,
        RealmString.class,
        SendMessageAction.class,
        Status.class,
        Stream.class,
        StreamSelf.class,
        Sync.class,
        TextOverrideAddon.class,
        UnsavedMessage.class,
        Update.class,
        User.class
})
public class BeekeeperCoreRealmModule {
}
