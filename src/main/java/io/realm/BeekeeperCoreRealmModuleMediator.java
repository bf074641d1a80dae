/*
 * Dispatches each per-model operation of the Realm proxy mediator to the static method of the same
 * purpose on the RealmProxy class for one of 48 model classes. The operations are table setup and
 * validation, object schema, field and table names, proxy construction, copy, insert,
 * insert-or-update, JSON import and detached copies. Every dispatch method resolves a Class and
 * tests it with equals against one fixed sequence of those classes, ending in
 * getMissingProxyClassException when none matches. Shared state is limited to the unmodifiable
 * MODEL_CLASSES set and, during newInstance, the object context from BaseRealm. Each chain is a
 * separate copy, so a model added to the set must also be added to every chain.
 */
package io.realm;

import android.util.JsonReader;

import ch.beekeeper.sdk.core.database.RealmString;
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
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the mediator as a Realm module whose classes are those held in MODEL_CLASSES. The class
 * has no access modifier, so only code in the io.realm package can name it directly. Its public
 * methods are overrides of RealmProxyMediator.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Registry of the 48 model classes this module covers, filled once in the static block below
     * and handed out by getModelClasses. It holds model types only, never proxy classes. The
     * dispatch chains in this class compare against the same types but never read this field, so
     * the set and the chains have to be kept in step by hand.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A plain mutable HashSet is filled first and wrapped only afterwards, so the field is
        // assigned once with its final contents. The JVM runs this static block a single time,
        // when the class is initialised and before any method here can run. The order of the add
        // calls carries no meaning, because HashSet iteration order is unspecified.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        // Forty-eight add calls follow, one per model type, and none is repeated, so the finished
        // set has 48 members. A duplicate add would be silently ignored by HashSet rather than
        // raising an error, so the member count is the quick check that every model appears
        // exactly once.
        modelClasses.add(MediumProgress.class);
        modelClasses.add(Draft.class);
        modelClasses.add(DropdownOption.class);
        modelClasses.add(CommentTranslation.class);
        modelClasses.add(FileDownload.class);
        modelClasses.add(InputOptionsOption.class);
        modelClasses.add(GroupMember.class);
        modelClasses.add(Conversation.class);
        modelClasses.add(GroupMemberUser.class);
        modelClasses.add(MediumWrapper.class);
        modelClasses.add(PollOption.class);
        modelClasses.add(AwaitIncomingMessageAddon.class);
        modelClasses.add(FileAttachment.class);
        modelClasses.add(ChannelCredentials.class);
        modelClasses.add(TextOverrideAddon.class);
        modelClasses.add(Update.class);
        // Field here is the imported model class, not java.lang.reflect.Field, which is never
        // imported. Likewise Stream and Status resolve to the explicit model imports, since
        // neither name exists in java.lang.
        modelClasses.add(Field.class);
        modelClasses.add(Link.class);
        modelClasses.add(ArchiveConversationAction.class);
        modelClasses.add(PostDraft.class);
        modelClasses.add(Announcement.class);
        modelClasses.add(User.class);
        modelClasses.add(Message.class);
        modelClasses.add(Post.class);
        modelClasses.add(HighlightLastMessageAddon.class);
        modelClasses.add(PostTranslation.class);
        modelClasses.add(Stream.class);
        modelClasses.add(Sync.class);
        modelClasses.add(GroupConversationDetails.class);
        modelClasses.add(Medium.class);
        modelClasses.add(MediumVersion.class);
        modelClasses.add(Status.class);
        modelClasses.add(MentionDetail.class);
        modelClasses.add(Profile.class);
        modelClasses.add(SendMessageAction.class);
        modelClasses.add(NavigationExtension.class);
        modelClasses.add(AddonWrapper.class);
        modelClasses.add(UnsavedMessage.class);
        // RealmString is the only member imported from the database package rather than a model
        // package. It is still registered and dispatched exactly like the other 47 types.
        modelClasses.add(RealmString.class);
        modelClasses.add(Comment.class);
        modelClasses.add(StreamSelf.class);
        modelClasses.add(ActionWrapper.class);
        modelClasses.add(InputOptionsAddon.class);
        modelClasses.add(FileUpload.class);
        modelClasses.add(ProgressAddon.class);
        modelClasses.add(Notification.class);
        modelClasses.add(LanguageInformation.class);
        // AppVersionSentinel is added last here and is also the final branch of every dispatch
        // chain. Reaching it therefore takes 47 failed equals comparisons.
        modelClasses.add(AppVersionSentinel.class);
        // Wrapping makes the exposed set read-only: add, remove or clear on the set returned by
        // getModelClasses throws UnsupportedOperationException. The wrapper is only a view, but
        // the backing HashSet is reachable solely through this local variable, which goes out of
        // scope at the end of the block, so the contents cannot change afterwards.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Returns the Table for one model class by delegating to that model's proxy initTable, with
     * sharedRealm passed through unchanged. The test uses equals, so only the exact model class
     * matches. A subclass of User, for example, fails all 48 comparisons and ends in the
     * missing-proxy exception.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm) {
        // checkClass runs before any comparison. Every branch below calls clazz.equals, so a null
        // clazz that got past this line would throw NullPointerException at the first comparison.
        checkClass(clazz);

        // Branches are tried top to bottom, so a class at position k costs k-1 failed equals
        // calls. MediumProgress, first in the chain, matches at once. A class missing from the
        // list costs all 48 comparisons before reaching the else.
        if (clazz.equals(MediumProgress.class)) {
            // initTable receives only the SharedRealm. No column description comes from this
            // mediator, so the table's layout is decided entirely in the proxy class.
            return MediumProgressRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Draft.class)) {
            return DraftRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(DropdownOption.class)) {
            return DropdownOptionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CommentTranslation.class)) {
            return CommentTranslationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(FileDownload.class)) {
            return FileDownloadRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(InputOptionsOption.class)) {
            return InputOptionsOptionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(GroupMember.class)) {
            return GroupMemberRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Conversation.class)) {
            // Conversation is the eighth branch and is reached after seven failed comparisons.
            return ConversationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(GroupMemberUser.class)) {
            return GroupMemberUserRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(MediumWrapper.class)) {
            return MediumWrapperRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(PollOption.class)) {
            return PollOptionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return AwaitIncomingMessageAddonRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(FileAttachment.class)) {
            return FileAttachmentRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(ChannelCredentials.class)) {
            return ChannelCredentialsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return TextOverrideAddonRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Update.class)) {
            return UpdateRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Field.class)) {
            return FieldRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Link.class)) {
            return LinkRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return ArchiveConversationActionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(PostDraft.class)) {
            return PostDraftRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Announcement.class)) {
            return AnnouncementRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(User.class)) {
            // User sits at position 22. A User.class argument falls through 21 equals tests before
            // initTable is called on UserRealmProxy.
            return UserRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Message.class)) {
            return MessageRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Post.class)) {
            return PostRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return HighlightLastMessageAddonRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(PostTranslation.class)) {
            return PostTranslationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Stream.class)) {
            return StreamRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Sync.class)) {
            return SyncRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return GroupConversationDetailsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Medium.class)) {
            // Medium is at position 30, while MediumProgress is 1st, MediumWrapper 10th and
            // MediumVersion 31st. Each of these names maps only to the proxy that carries its own
            // exact name.
            return MediumRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(MediumVersion.class)) {
            return MediumVersionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Status.class)) {
            return StatusRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(MentionDetail.class)) {
            return MentionDetailRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Profile.class)) {
            return ProfileRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SendMessageAction.class)) {
            return SendMessageActionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(NavigationExtension.class)) {
            return NavigationExtensionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(AddonWrapper.class)) {
            return AddonWrapperRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(UnsavedMessage.class)) {
            return UnsavedMessageRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(RealmString.class)) {
            return RealmStringRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(StreamSelf.class)) {
            return StreamSelfRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(ActionWrapper.class)) {
            return ActionWrapperRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return InputOptionsAddonRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(FileUpload.class)) {
            // FileUpload is the 44th branch, while FileDownload is 5th and FileAttachment 13th.
            // Names sharing a prefix are not grouped, so finding a class means scanning the whole
            // chain.
            return FileUploadRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(ProgressAddon.class)) {
            return ProgressAddonRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(LanguageInformation.class)) {
            return LanguageInformationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last listed model: nothing after it can match, so for any other class the next step
            // is the exception.
            return AppVersionSentinelRealmProxy.initTable(sharedRealm);
        } else {
            // getMissingProxyClassException builds the exception rather than throwing it, so the
            // throw is written here. This gives the non-void method a terminating statement on the
            // path taken by classes outside the module.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the RealmObjectSchema for one model inside realmSchema by delegating to the proxy's
     * createRealmObjectSchema. It mirrors createTable branch for branch, taking the schema instead
     * of the SharedRealm. Both chains must therefore cover the same classes for table and schema
     * setup to agree.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // Same guard as in createTable. An argument that passes it is compared by equals only, so
        // interfaces or subclasses of a model never match.
        checkClass(clazz);

        if (clazz.equals(MediumProgress.class)) {
            // realmSchema is passed through, and whatever object schema the proxy creates is
            // returned as is. Nothing is registered or cached by this method.
            return MediumProgressRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Draft.class)) {
            return DraftRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DropdownOption.class)) {
            return DropdownOptionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CommentTranslation.class)) {
            return CommentTranslationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(FileDownload.class)) {
            return FileDownloadRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(InputOptionsOption.class)) {
            return InputOptionsOptionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(GroupMember.class)) {
            return GroupMemberRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Conversation.class)) {
            return ConversationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(GroupMemberUser.class)) {
            // GroupMemberUser (9th) and GroupMember (7th) are separate branches. Class equality
            // never confuses them, despite the shared name prefix.
            return GroupMemberUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(MediumWrapper.class)) {
            return MediumWrapperRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(PollOption.class)) {
            return PollOptionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return AwaitIncomingMessageAddonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(FileAttachment.class)) {
            return FileAttachmentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(ChannelCredentials.class)) {
            return ChannelCredentialsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return TextOverrideAddonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Update.class)) {
            return UpdateRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Field.class)) {
            return FieldRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Link.class)) {
            return LinkRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return ArchiveConversationActionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(PostDraft.class)) {
            return PostDraftRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Announcement.class)) {
            return AnnouncementRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Message.class)) {
            return MessageRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Post.class)) {
            return PostRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return HighlightLastMessageAddonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(PostTranslation.class)) {
            return PostTranslationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Stream.class)) {
            return StreamRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Sync.class)) {
            return SyncRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return GroupConversationDetailsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Medium.class)) {
            return MediumRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(MediumVersion.class)) {
            return MediumVersionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Status.class)) {
            return StatusRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(MentionDetail.class)) {
            return MentionDetailRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Profile.class)) {
            return ProfileRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SendMessageAction.class)) {
            return SendMessageActionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(NavigationExtension.class)) {
            return NavigationExtensionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(AddonWrapper.class)) {
            return AddonWrapperRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(UnsavedMessage.class)) {
            // UnsavedMessage and Message are distinct models with distinct proxies. A Message
            // argument stops at the 23rd branch and never reaches this 38th one.
            return UnsavedMessageRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(RealmString.class)) {
            return RealmStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(StreamSelf.class)) {
            return StreamSelfRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(ActionWrapper.class)) {
            return ActionWrapperRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return InputOptionsAddonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(FileUpload.class)) {
            return FileUploadRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(ProgressAddon.class)) {
            return ProgressAddonRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(LanguageInformation.class)) {
            return LanguageInformationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Final model branch of the schema chain, matched after 47 failed comparisons.
            return AppVersionSentinelRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached for any class not among the 48. No schema is created and realmSchema is not
            // touched by this method before it throws.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Delegates table validation for one model to its proxy and returns the ColumnInfo the proxy
     * builds. allowExtraColumns is forwarded untouched, so whether columns beyond the model's
     * fields are tolerated is decided inside each proxy, not here.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // Checked before dispatch, as in the other class-taking methods.
        checkClass(clazz);

        // The order matches createTable: MediumProgress first, AppVersionSentinel last. The order
        // does not affect results, since at most one branch can equal a given class, but keeping
        // it identical lets the chains be compared line by line.
        if (clazz.equals(MediumProgress.class)) {
            // The returned ColumnInfo belongs to the proxy call's result. This mediator keeps no
            // copy, so a caller that needs it later must hold on to the returned reference.
            return MediumProgressRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Draft.class)) {
            return DraftRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DropdownOption.class)) {
            return DropdownOptionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CommentTranslation.class)) {
            return CommentTranslationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(FileDownload.class)) {
            return FileDownloadRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(InputOptionsOption.class)) {
            return InputOptionsOptionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(GroupMember.class)) {
            return GroupMemberRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Conversation.class)) {
            // Both sharedRealm and the boolean reach ConversationRealmProxy unchanged; neither is
            // read or altered on the way.
            return ConversationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(GroupMemberUser.class)) {
            return GroupMemberUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(MediumWrapper.class)) {
            return MediumWrapperRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(PollOption.class)) {
            return PollOptionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return AwaitIncomingMessageAddonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(FileAttachment.class)) {
            return FileAttachmentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(ChannelCredentials.class)) {
            return ChannelCredentialsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return TextOverrideAddonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Update.class)) {
            return UpdateRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Field.class)) {
            return FieldRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Link.class)) {
            return LinkRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return ArchiveConversationActionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(PostDraft.class)) {
            return PostDraftRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Announcement.class)) {
            return AnnouncementRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Message.class)) {
            return MessageRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Post.class)) {
            return PostRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return HighlightLastMessageAddonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(PostTranslation.class)) {
            return PostTranslationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Stream.class)) {
            // Stream matches at position 27. StreamSelf, a separate class, is handled 14 branches
            // later, at 41.
            return StreamRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Sync.class)) {
            return SyncRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return GroupConversationDetailsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Medium.class)) {
            return MediumRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(MediumVersion.class)) {
            return MediumVersionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Status.class)) {
            return StatusRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(MentionDetail.class)) {
            return MentionDetailRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Profile.class)) {
            return ProfileRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SendMessageAction.class)) {
            return SendMessageActionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(NavigationExtension.class)) {
            return NavigationExtensionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(AddonWrapper.class)) {
            return AddonWrapperRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(UnsavedMessage.class)) {
            return UnsavedMessageRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(RealmString.class)) {
            return RealmStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(StreamSelf.class)) {
            return StreamSelfRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(ActionWrapper.class)) {
            return ActionWrapperRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return InputOptionsAddonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(FileUpload.class)) {
            return FileUploadRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(ProgressAddon.class)) {
            return ProgressAddonRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(LanguageInformation.class)) {
            return LanguageInformationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last model branch of validateTable.
            return AppVersionSentinelRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // No ColumnInfo is produced for an unknown class. The caller gets this exception
            // instead of a null result.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list that the matching proxy exposes through its static
     * getFieldNames. No realm is involved, so the answer for a class depends only on which branch
     * it hits.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Guard before the comparisons; the chain itself has no null handling.
        checkClass(clazz);

        if (clazz.equals(MediumProgress.class)) {
            // The list comes straight from the proxy. This method adds nothing, removes nothing
            // and builds no new list.
            return MediumProgressRealmProxy.getFieldNames();
        } else if (clazz.equals(Draft.class)) {
            return DraftRealmProxy.getFieldNames();
        } else if (clazz.equals(DropdownOption.class)) {
            return DropdownOptionRealmProxy.getFieldNames();
        } else if (clazz.equals(CommentTranslation.class)) {
            return CommentTranslationRealmProxy.getFieldNames();
        } else if (clazz.equals(FileDownload.class)) {
            return FileDownloadRealmProxy.getFieldNames();
        } else if (clazz.equals(InputOptionsOption.class)) {
            return InputOptionsOptionRealmProxy.getFieldNames();
        } else if (clazz.equals(GroupMember.class)) {
            return GroupMemberRealmProxy.getFieldNames();
        } else if (clazz.equals(Conversation.class)) {
            return ConversationRealmProxy.getFieldNames();
        } else if (clazz.equals(GroupMemberUser.class)) {
            return GroupMemberUserRealmProxy.getFieldNames();
        } else if (clazz.equals(MediumWrapper.class)) {
            return MediumWrapperRealmProxy.getFieldNames();
        } else if (clazz.equals(PollOption.class)) {
            return PollOptionRealmProxy.getFieldNames();
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            // The types from the addons package are spread through the chain at positions 6, 12,
            // 15, 25, 37, 43 and 45, not kept together. AwaitIncomingMessageAddon is the one at
            // 12.
            return AwaitIncomingMessageAddonRealmProxy.getFieldNames();
        } else if (clazz.equals(FileAttachment.class)) {
            return FileAttachmentRealmProxy.getFieldNames();
        } else if (clazz.equals(ChannelCredentials.class)) {
            return ChannelCredentialsRealmProxy.getFieldNames();
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return TextOverrideAddonRealmProxy.getFieldNames();
        } else if (clazz.equals(Update.class)) {
            return UpdateRealmProxy.getFieldNames();
        } else if (clazz.equals(Field.class)) {
            return FieldRealmProxy.getFieldNames();
        } else if (clazz.equals(Link.class)) {
            return LinkRealmProxy.getFieldNames();
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return ArchiveConversationActionRealmProxy.getFieldNames();
        } else if (clazz.equals(PostDraft.class)) {
            return PostDraftRealmProxy.getFieldNames();
        } else if (clazz.equals(Announcement.class)) {
            return AnnouncementRealmProxy.getFieldNames();
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.getFieldNames();
        } else if (clazz.equals(Message.class)) {
            return MessageRealmProxy.getFieldNames();
        } else if (clazz.equals(Post.class)) {
            // Post, PostDraft and PostTranslation are three distinct branches, at 24, 20 and 26.
            // Each returns the names of its own model only.
            return PostRealmProxy.getFieldNames();
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return HighlightLastMessageAddonRealmProxy.getFieldNames();
        } else if (clazz.equals(PostTranslation.class)) {
            return PostTranslationRealmProxy.getFieldNames();
        } else if (clazz.equals(Stream.class)) {
            return StreamRealmProxy.getFieldNames();
        } else if (clazz.equals(Sync.class)) {
            return SyncRealmProxy.getFieldNames();
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return GroupConversationDetailsRealmProxy.getFieldNames();
        } else if (clazz.equals(Medium.class)) {
            return MediumRealmProxy.getFieldNames();
        } else if (clazz.equals(MediumVersion.class)) {
            return MediumVersionRealmProxy.getFieldNames();
        } else if (clazz.equals(Status.class)) {
            return StatusRealmProxy.getFieldNames();
        } else if (clazz.equals(MentionDetail.class)) {
            return MentionDetailRealmProxy.getFieldNames();
        } else if (clazz.equals(Profile.class)) {
            return ProfileRealmProxy.getFieldNames();
        } else if (clazz.equals(SendMessageAction.class)) {
            return SendMessageActionRealmProxy.getFieldNames();
        } else if (clazz.equals(NavigationExtension.class)) {
            return NavigationExtensionRealmProxy.getFieldNames();
        } else if (clazz.equals(AddonWrapper.class)) {
            return AddonWrapperRealmProxy.getFieldNames();
        } else if (clazz.equals(UnsavedMessage.class)) {
            return UnsavedMessageRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmString.class)) {
            return RealmStringRealmProxy.getFieldNames();
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.getFieldNames();
        } else if (clazz.equals(StreamSelf.class)) {
            return StreamSelfRealmProxy.getFieldNames();
        } else if (clazz.equals(ActionWrapper.class)) {
            return ActionWrapperRealmProxy.getFieldNames();
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return InputOptionsAddonRealmProxy.getFieldNames();
        } else if (clazz.equals(FileUpload.class)) {
            return FileUploadRealmProxy.getFieldNames();
        } else if (clazz.equals(ProgressAddon.class)) {
            return ProgressAddonRealmProxy.getFieldNames();
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.getFieldNames();
        } else if (clazz.equals(LanguageInformation.class)) {
            return LanguageInformationRealmProxy.getFieldNames();
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // AppVersionSentinel's field names are returned after 47 failed comparisons.
            return AppVersionSentinelRealmProxy.getFieldNames();
        } else {
            // An unlisted class yields no list at all, not an empty one.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the table name string that the matching proxy reports. Unlike createTable, it needs
     * neither a SharedRealm nor a schema, so its answer does not depend on any open realm.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // Guard before dispatch, as in the other class-taking methods.
        checkClass(clazz);

        if (clazz.equals(MediumProgress.class)) {
            // The string is returned exactly as the proxy's getTableName gives it, with no prefix
            // added or removed here.
            return MediumProgressRealmProxy.getTableName();
        } else if (clazz.equals(Draft.class)) {
            // Draft is the second branch, and PostDraft is a separate class matched at position
            // 20. Each gets its own table name from its own proxy.
            return DraftRealmProxy.getTableName();
        } else if (clazz.equals(DropdownOption.class)) {
            return DropdownOptionRealmProxy.getTableName();
        } else if (clazz.equals(CommentTranslation.class)) {
            return CommentTranslationRealmProxy.getTableName();
        } else if (clazz.equals(FileDownload.class)) {
            return FileDownloadRealmProxy.getTableName();
        } else if (clazz.equals(InputOptionsOption.class)) {
            return InputOptionsOptionRealmProxy.getTableName();
        } else if (clazz.equals(GroupMember.class)) {
            return GroupMemberRealmProxy.getTableName();
        } else if (clazz.equals(Conversation.class)) {
            return ConversationRealmProxy.getTableName();
        } else if (clazz.equals(GroupMemberUser.class)) {
            return GroupMemberUserRealmProxy.getTableName();
        } else if (clazz.equals(MediumWrapper.class)) {
            return MediumWrapperRealmProxy.getTableName();
        } else if (clazz.equals(PollOption.class)) {
            return PollOptionRealmProxy.getTableName();
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return AwaitIncomingMessageAddonRealmProxy.getTableName();
        } else if (clazz.equals(FileAttachment.class)) {
            return FileAttachmentRealmProxy.getTableName();
        } else if (clazz.equals(ChannelCredentials.class)) {
            return ChannelCredentialsRealmProxy.getTableName();
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return TextOverrideAddonRealmProxy.getTableName();
        } else if (clazz.equals(Update.class)) {
            return UpdateRealmProxy.getTableName();
        } else if (clazz.equals(Field.class)) {
            return FieldRealmProxy.getTableName();
        } else if (clazz.equals(Link.class)) {
            return LinkRealmProxy.getTableName();
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            // The three action types sit at positions 19, 35 and 42. ArchiveConversationAction is
            // the first of them.
            return ArchiveConversationActionRealmProxy.getTableName();
        } else if (clazz.equals(PostDraft.class)) {
            return PostDraftRealmProxy.getTableName();
        } else if (clazz.equals(Announcement.class)) {
            return AnnouncementRealmProxy.getTableName();
        } else if (clazz.equals(User.class)) {
            return UserRealmProxy.getTableName();
        } else if (clazz.equals(Message.class)) {
            return MessageRealmProxy.getTableName();
        } else if (clazz.equals(Post.class)) {
            return PostRealmProxy.getTableName();
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return HighlightLastMessageAddonRealmProxy.getTableName();
        } else if (clazz.equals(PostTranslation.class)) {
            return PostTranslationRealmProxy.getTableName();
        } else if (clazz.equals(Stream.class)) {
            return StreamRealmProxy.getTableName();
        } else if (clazz.equals(Sync.class)) {
            return SyncRealmProxy.getTableName();
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return GroupConversationDetailsRealmProxy.getTableName();
        } else if (clazz.equals(Medium.class)) {
            return MediumRealmProxy.getTableName();
        } else if (clazz.equals(MediumVersion.class)) {
            return MediumVersionRealmProxy.getTableName();
        } else if (clazz.equals(Status.class)) {
            return StatusRealmProxy.getTableName();
        } else if (clazz.equals(MentionDetail.class)) {
            return MentionDetailRealmProxy.getTableName();
        } else if (clazz.equals(Profile.class)) {
            return ProfileRealmProxy.getTableName();
        } else if (clazz.equals(SendMessageAction.class)) {
            return SendMessageActionRealmProxy.getTableName();
        } else if (clazz.equals(NavigationExtension.class)) {
            return NavigationExtensionRealmProxy.getTableName();
        } else if (clazz.equals(AddonWrapper.class)) {
            return AddonWrapperRealmProxy.getTableName();
        } else if (clazz.equals(UnsavedMessage.class)) {
            return UnsavedMessageRealmProxy.getTableName();
        } else if (clazz.equals(RealmString.class)) {
            return RealmStringRealmProxy.getTableName();
        } else if (clazz.equals(Comment.class)) {
            return CommentRealmProxy.getTableName();
        } else if (clazz.equals(StreamSelf.class)) {
            return StreamSelfRealmProxy.getTableName();
        } else if (clazz.equals(ActionWrapper.class)) {
            return ActionWrapperRealmProxy.getTableName();
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return InputOptionsAddonRealmProxy.getTableName();
        } else if (clazz.equals(FileUpload.class)) {
            return FileUploadRealmProxy.getTableName();
        } else if (clazz.equals(ProgressAddon.class)) {
            return ProgressAddonRealmProxy.getTableName();
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.getTableName();
        } else if (clazz.equals(LanguageInformation.class)) {
            return LanguageInformationRealmProxy.getTableName();
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last branch of getTableName.
            return AppVersionSentinelRealmProxy.getTableName();
        } else {
            // No fallback name is built for an unknown class; the method throws instead.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Constructs the proxy object for clazz while the object context holds baseRealm, row,
     * columnInfo, acceptDefaultValue and excludeFields. The proxy constructors called below take
     * no arguments, so these five values are placed in the context around each construction rather
     * than passed to it.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // The context object is fetched once and reused for both set and clear, so the two calls
        // act on the same instance.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The try opens before set, so the finally below clears the context on every exit: a
        // normal return, a failed cast or the missing-proxy exception.
        try {
            // baseRealm arrives as Object and is cast to BaseRealm here. An argument of any other
            // type throws ClassCastException inside the try, and the finally still clears the
            // context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is filled rather than before. If it throws, the
            // finally block still clears the values just set.
            checkClass(clazz);

            // Same 48-way comparison as the other chains, but each branch builds a new proxy
            // instead of calling a static method.
            if (clazz.equals(MediumProgress.class)) {
                // clazz.cast on the new MediumProgressRealmProxy succeeds because that proxy is a
                // MediumProgress. The cast adds a runtime check and yields the generic E return
                // type without an unchecked warning.
                return clazz.cast(new MediumProgressRealmProxy());
            } else if (clazz.equals(Draft.class)) {
                return clazz.cast(new DraftRealmProxy());
            } else if (clazz.equals(DropdownOption.class)) {
                return clazz.cast(new DropdownOptionRealmProxy());
            } else if (clazz.equals(CommentTranslation.class)) {
                return clazz.cast(new CommentTranslationRealmProxy());
            } else if (clazz.equals(FileDownload.class)) {
                return clazz.cast(new FileDownloadRealmProxy());
            } else if (clazz.equals(InputOptionsOption.class)) {
                return clazz.cast(new InputOptionsOptionRealmProxy());
            } else if (clazz.equals(GroupMember.class)) {
                return clazz.cast(new GroupMemberRealmProxy());
            } else if (clazz.equals(Conversation.class)) {
                return clazz.cast(new ConversationRealmProxy());
            } else if (clazz.equals(GroupMemberUser.class)) {
                return clazz.cast(new GroupMemberUserRealmProxy());
            } else if (clazz.equals(MediumWrapper.class)) {
                return clazz.cast(new MediumWrapperRealmProxy());
            } else if (clazz.equals(PollOption.class)) {
                return clazz.cast(new PollOptionRealmProxy());
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                return clazz.cast(new AwaitIncomingMessageAddonRealmProxy());
            } else if (clazz.equals(FileAttachment.class)) {
                return clazz.cast(new FileAttachmentRealmProxy());
            } else if (clazz.equals(ChannelCredentials.class)) {
                return clazz.cast(new ChannelCredentialsRealmProxy());
            } else if (clazz.equals(TextOverrideAddon.class)) {
                return clazz.cast(new TextOverrideAddonRealmProxy());
            } else if (clazz.equals(Update.class)) {
                return clazz.cast(new UpdateRealmProxy());
            } else if (clazz.equals(Field.class)) {
                return clazz.cast(new FieldRealmProxy());
            } else if (clazz.equals(Link.class)) {
                return clazz.cast(new LinkRealmProxy());
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                return clazz.cast(new ArchiveConversationActionRealmProxy());
            } else if (clazz.equals(PostDraft.class)) {
                return clazz.cast(new PostDraftRealmProxy());
            } else if (clazz.equals(Announcement.class)) {
                return clazz.cast(new AnnouncementRealmProxy());
            } else if (clazz.equals(User.class)) {
                // A fresh UserRealmProxy is created on every call. Nothing is cached here, so two
                // calls for the same row still return two distinct Java objects.
                return clazz.cast(new UserRealmProxy());
            } else if (clazz.equals(Message.class)) {
                return clazz.cast(new MessageRealmProxy());
            } else if (clazz.equals(Post.class)) {
                return clazz.cast(new PostRealmProxy());
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                return clazz.cast(new HighlightLastMessageAddonRealmProxy());
            } else if (clazz.equals(PostTranslation.class)) {
                return clazz.cast(new PostTranslationRealmProxy());
            } else if (clazz.equals(Stream.class)) {
                return clazz.cast(new StreamRealmProxy());
            } else if (clazz.equals(Sync.class)) {
                return clazz.cast(new SyncRealmProxy());
            } else if (clazz.equals(GroupConversationDetails.class)) {
                return clazz.cast(new GroupConversationDetailsRealmProxy());
            } else if (clazz.equals(Medium.class)) {
                return clazz.cast(new MediumRealmProxy());
            } else if (clazz.equals(MediumVersion.class)) {
                return clazz.cast(new MediumVersionRealmProxy());
            } else if (clazz.equals(Status.class)) {
                return clazz.cast(new StatusRealmProxy());
            } else if (clazz.equals(MentionDetail.class)) {
                return clazz.cast(new MentionDetailRealmProxy());
            } else if (clazz.equals(Profile.class)) {
                // Profile is the 34th branch. Like every branch in this chain, it relies on the
                // context already being set when the constructor runs.
                return clazz.cast(new ProfileRealmProxy());
            } else if (clazz.equals(SendMessageAction.class)) {
                return clazz.cast(new SendMessageActionRealmProxy());
            } else if (clazz.equals(NavigationExtension.class)) {
                return clazz.cast(new NavigationExtensionRealmProxy());
            } else if (clazz.equals(AddonWrapper.class)) {
                return clazz.cast(new AddonWrapperRealmProxy());
            } else if (clazz.equals(UnsavedMessage.class)) {
                return clazz.cast(new UnsavedMessageRealmProxy());
            } else if (clazz.equals(RealmString.class)) {
                return clazz.cast(new RealmStringRealmProxy());
            } else if (clazz.equals(Comment.class)) {
                return clazz.cast(new CommentRealmProxy());
            } else if (clazz.equals(StreamSelf.class)) {
                return clazz.cast(new StreamSelfRealmProxy());
            } else if (clazz.equals(ActionWrapper.class)) {
                return clazz.cast(new ActionWrapperRealmProxy());
            } else if (clazz.equals(InputOptionsAddon.class)) {
                return clazz.cast(new InputOptionsAddonRealmProxy());
            } else if (clazz.equals(FileUpload.class)) {
                return clazz.cast(new FileUploadRealmProxy());
            } else if (clazz.equals(ProgressAddon.class)) {
                return clazz.cast(new ProgressAddonRealmProxy());
            } else if (clazz.equals(Notification.class)) {
                return clazz.cast(new NotificationRealmProxy());
            } else if (clazz.equals(LanguageInformation.class)) {
                return clazz.cast(new LanguageInformationRealmProxy());
            } else if (clazz.equals(AppVersionSentinel.class)) {
                // Last constructor branch, reached after 47 failed comparisons.
                return clazz.cast(new AppVersionSentinelRealmProxy());
            } else {
                // Thrown from inside the try, so the finally clears the context before the
                // exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing is needed because the context object outlives this call. Without it, the
            // five values would remain set for whatever reads this context next.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call. No copy is made, so callers share one
     * instance and cannot alter it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Routes copyOrUpdate for obj to the proxy of its model class, passing realm, update and cache
     * unchanged and returning the proxy's result. No checkClass is done, because the class comes
     * from obj itself. An object of an unlisted type is therefore caught only by the final else.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // A null obj is not an instance of RealmObjectProxy, so the resolution above calls
        // getClass on null and throws NullPointerException before any branch runs.
        if (clazz.equals(MediumProgress.class)) {
            // The (MediumProgress) cast cannot fail, because clazz equal to MediumProgress means
            // obj is a MediumProgress or a proxy subclass of it. clazz.cast then re-checks the
            // proxy's result, which is not assumed to be obj itself.
            return clazz.cast(MediumProgressRealmProxy.copyOrUpdate(realm, (MediumProgress) obj, update, cache));
        } else if (clazz.equals(Draft.class)) {
            return clazz.cast(DraftRealmProxy.copyOrUpdate(realm, (Draft) obj, update, cache));
        } else if (clazz.equals(DropdownOption.class)) {
            return clazz.cast(DropdownOptionRealmProxy.copyOrUpdate(realm, (DropdownOption) obj, update, cache));
        } else if (clazz.equals(CommentTranslation.class)) {
            return clazz.cast(CommentTranslationRealmProxy.copyOrUpdate(realm, (CommentTranslation) obj, update, cache));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(FileDownloadRealmProxy.copyOrUpdate(realm, (FileDownload) obj, update, cache));
        } else if (clazz.equals(InputOptionsOption.class)) {
            return clazz.cast(InputOptionsOptionRealmProxy.copyOrUpdate(realm, (InputOptionsOption) obj, update, cache));
        } else if (clazz.equals(GroupMember.class)) {
            return clazz.cast(GroupMemberRealmProxy.copyOrUpdate(realm, (GroupMember) obj, update, cache));
        } else if (clazz.equals(Conversation.class)) {
            return clazz.cast(ConversationRealmProxy.copyOrUpdate(realm, (Conversation) obj, update, cache));
        } else if (clazz.equals(GroupMemberUser.class)) {
            return clazz.cast(GroupMemberUserRealmProxy.copyOrUpdate(realm, (GroupMemberUser) obj, update, cache));
        } else if (clazz.equals(MediumWrapper.class)) {
            return clazz.cast(MediumWrapperRealmProxy.copyOrUpdate(realm, (MediumWrapper) obj, update, cache));
        } else if (clazz.equals(PollOption.class)) {
            return clazz.cast(PollOptionRealmProxy.copyOrUpdate(realm, (PollOption) obj, update, cache));
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return clazz.cast(AwaitIncomingMessageAddonRealmProxy.copyOrUpdate(realm, (AwaitIncomingMessageAddon) obj, update, cache));
        } else if (clazz.equals(FileAttachment.class)) {
            return clazz.cast(FileAttachmentRealmProxy.copyOrUpdate(realm, (FileAttachment) obj, update, cache));
        } else if (clazz.equals(ChannelCredentials.class)) {
            return clazz.cast(ChannelCredentialsRealmProxy.copyOrUpdate(realm, (ChannelCredentials) obj, update, cache));
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return clazz.cast(TextOverrideAddonRealmProxy.copyOrUpdate(realm, (TextOverrideAddon) obj, update, cache));
        } else if (clazz.equals(Update.class)) {
            return clazz.cast(UpdateRealmProxy.copyOrUpdate(realm, (Update) obj, update, cache));
        } else if (clazz.equals(Field.class)) {
            return clazz.cast(FieldRealmProxy.copyOrUpdate(realm, (Field) obj, update, cache));
        } else if (clazz.equals(Link.class)) {
            return clazz.cast(LinkRealmProxy.copyOrUpdate(realm, (Link) obj, update, cache));
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return clazz.cast(ArchiveConversationActionRealmProxy.copyOrUpdate(realm, (ArchiveConversationAction) obj, update, cache));
        } else if (clazz.equals(PostDraft.class)) {
            return clazz.cast(PostDraftRealmProxy.copyOrUpdate(realm, (PostDraft) obj, update, cache));
        } else if (clazz.equals(Announcement.class)) {
            return clazz.cast(AnnouncementRealmProxy.copyOrUpdate(realm, (Announcement) obj, update, cache));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(UserRealmProxy.copyOrUpdate(realm, (User) obj, update, cache));
        } else if (clazz.equals(Message.class)) {
            // Worked case: a managed Message arrives as a MessageRealmProxy, its superclass
            // resolves clazz to Message, and this 23rd branch calls
            // MessageRealmProxy.copyOrUpdate. An unmanaged Message already has class Message and
            // takes the same branch.
            return clazz.cast(MessageRealmProxy.copyOrUpdate(realm, (Message) obj, update, cache));
        } else if (clazz.equals(Post.class)) {
            return clazz.cast(PostRealmProxy.copyOrUpdate(realm, (Post) obj, update, cache));
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return clazz.cast(HighlightLastMessageAddonRealmProxy.copyOrUpdate(realm, (HighlightLastMessageAddon) obj, update, cache));
        } else if (clazz.equals(PostTranslation.class)) {
            return clazz.cast(PostTranslationRealmProxy.copyOrUpdate(realm, (PostTranslation) obj, update, cache));
        } else if (clazz.equals(Stream.class)) {
            return clazz.cast(StreamRealmProxy.copyOrUpdate(realm, (Stream) obj, update, cache));
        } else if (clazz.equals(Sync.class)) {
            return clazz.cast(SyncRealmProxy.copyOrUpdate(realm, (Sync) obj, update, cache));
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return clazz.cast(GroupConversationDetailsRealmProxy.copyOrUpdate(realm, (GroupConversationDetails) obj, update, cache));
        } else if (clazz.equals(Medium.class)) {
            return clazz.cast(MediumRealmProxy.copyOrUpdate(realm, (Medium) obj, update, cache));
        } else if (clazz.equals(MediumVersion.class)) {
            return clazz.cast(MediumVersionRealmProxy.copyOrUpdate(realm, (MediumVersion) obj, update, cache));
        } else if (clazz.equals(Status.class)) {
            return clazz.cast(StatusRealmProxy.copyOrUpdate(realm, (Status) obj, update, cache));
        } else if (clazz.equals(MentionDetail.class)) {
            return clazz.cast(MentionDetailRealmProxy.copyOrUpdate(realm, (MentionDetail) obj, update, cache));
        } else if (clazz.equals(Profile.class)) {
            return clazz.cast(ProfileRealmProxy.copyOrUpdate(realm, (Profile) obj, update, cache));
        } else if (clazz.equals(SendMessageAction.class)) {
            return clazz.cast(SendMessageActionRealmProxy.copyOrUpdate(realm, (SendMessageAction) obj, update, cache));
        } else if (clazz.equals(NavigationExtension.class)) {
            return clazz.cast(NavigationExtensionRealmProxy.copyOrUpdate(realm, (NavigationExtension) obj, update, cache));
        } else if (clazz.equals(AddonWrapper.class)) {
            return clazz.cast(AddonWrapperRealmProxy.copyOrUpdate(realm, (AddonWrapper) obj, update, cache));
        } else if (clazz.equals(UnsavedMessage.class)) {
            return clazz.cast(UnsavedMessageRealmProxy.copyOrUpdate(realm, (UnsavedMessage) obj, update, cache));
        } else if (clazz.equals(RealmString.class)) {
            // RealmString follows the same copy path as the model types. Its branch is 39th, so 38
            // comparisons precede it.
            return clazz.cast(RealmStringRealmProxy.copyOrUpdate(realm, (RealmString) obj, update, cache));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(CommentRealmProxy.copyOrUpdate(realm, (Comment) obj, update, cache));
        } else if (clazz.equals(StreamSelf.class)) {
            return clazz.cast(StreamSelfRealmProxy.copyOrUpdate(realm, (StreamSelf) obj, update, cache));
        } else if (clazz.equals(ActionWrapper.class)) {
            return clazz.cast(ActionWrapperRealmProxy.copyOrUpdate(realm, (ActionWrapper) obj, update, cache));
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return clazz.cast(InputOptionsAddonRealmProxy.copyOrUpdate(realm, (InputOptionsAddon) obj, update, cache));
        } else if (clazz.equals(FileUpload.class)) {
            return clazz.cast(FileUploadRealmProxy.copyOrUpdate(realm, (FileUpload) obj, update, cache));
        } else if (clazz.equals(ProgressAddon.class)) {
            return clazz.cast(ProgressAddonRealmProxy.copyOrUpdate(realm, (ProgressAddon) obj, update, cache));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.copyOrUpdate(realm, (Notification) obj, update, cache));
        } else if (clazz.equals(LanguageInformation.class)) {
            return clazz.cast(LanguageInformationRealmProxy.copyOrUpdate(realm, (LanguageInformation) obj, update, cache));
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last branch of copyOrUpdate.
            return clazz.cast(AppVersionSentinelRealmProxy.copyOrUpdate(realm, (AppVersionSentinel) obj, update, cache));
        } else {
            // Reached for an object whose class, or proxy superclass, is none of the 48. This also
            // catches a non-proxy subclass of a model, since getClass then names the subclass
            // rather than the model.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its model's proxy. The void result gives the caller no managed
     * instance back. The class is derived from the object as in copyOrUpdate, and cache is the
     * caller's own map, shared with the proxy for this call.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

        // No checkClass here: an object of an unregistered class is rejected only after all 48
        // comparisons, at the else at the end.
        if (clazz.equals(MediumProgress.class)) {
            // The proxy receives the caller's cache map itself, not a copy, so any entries it adds
            // remain visible to the caller after return.
            MediumProgressRealmProxy.insert(realm, (MediumProgress) object, cache);
        } else if (clazz.equals(Draft.class)) {
            DraftRealmProxy.insert(realm, (Draft) object, cache);
        } else if (clazz.equals(DropdownOption.class)) {
            DropdownOptionRealmProxy.insert(realm, (DropdownOption) object, cache);
        } else if (clazz.equals(CommentTranslation.class)) {
            CommentTranslationRealmProxy.insert(realm, (CommentTranslation) object, cache);
        } else if (clazz.equals(FileDownload.class)) {
            FileDownloadRealmProxy.insert(realm, (FileDownload) object, cache);
        } else if (clazz.equals(InputOptionsOption.class)) {
            InputOptionsOptionRealmProxy.insert(realm, (InputOptionsOption) object, cache);
        } else if (clazz.equals(GroupMember.class)) {
            GroupMemberRealmProxy.insert(realm, (GroupMember) object, cache);
        } else if (clazz.equals(Conversation.class)) {
            ConversationRealmProxy.insert(realm, (Conversation) object, cache);
        } else if (clazz.equals(GroupMemberUser.class)) {
            GroupMemberUserRealmProxy.insert(realm, (GroupMemberUser) object, cache);
        } else if (clazz.equals(MediumWrapper.class)) {
            MediumWrapperRealmProxy.insert(realm, (MediumWrapper) object, cache);
        } else if (clazz.equals(PollOption.class)) {
            PollOptionRealmProxy.insert(realm, (PollOption) object, cache);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            AwaitIncomingMessageAddonRealmProxy.insert(realm, (AwaitIncomingMessageAddon) object, cache);
        } else if (clazz.equals(FileAttachment.class)) {
            FileAttachmentRealmProxy.insert(realm, (FileAttachment) object, cache);
        } else if (clazz.equals(ChannelCredentials.class)) {
            // ChannelCredentials is the 14th branch; 13 comparisons fail before this insert runs.
            ChannelCredentialsRealmProxy.insert(realm, (ChannelCredentials) object, cache);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            TextOverrideAddonRealmProxy.insert(realm, (TextOverrideAddon) object, cache);
        } else if (clazz.equals(Update.class)) {
            UpdateRealmProxy.insert(realm, (Update) object, cache);
        } else if (clazz.equals(Field.class)) {
            FieldRealmProxy.insert(realm, (Field) object, cache);
        } else if (clazz.equals(Link.class)) {
            LinkRealmProxy.insert(realm, (Link) object, cache);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            ArchiveConversationActionRealmProxy.insert(realm, (ArchiveConversationAction) object, cache);
        } else if (clazz.equals(PostDraft.class)) {
            PostDraftRealmProxy.insert(realm, (PostDraft) object, cache);
        } else if (clazz.equals(Announcement.class)) {
            AnnouncementRealmProxy.insert(realm, (Announcement) object, cache);
        } else if (clazz.equals(User.class)) {
            // For a User, 21 comparisons fail before this line runs. The cast to User holds for
            // both a plain User and a UserRealmProxy.
            UserRealmProxy.insert(realm, (User) object, cache);
        } else if (clazz.equals(Message.class)) {
            MessageRealmProxy.insert(realm, (Message) object, cache);
        } else if (clazz.equals(Post.class)) {
            PostRealmProxy.insert(realm, (Post) object, cache);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            HighlightLastMessageAddonRealmProxy.insert(realm, (HighlightLastMessageAddon) object, cache);
        } else if (clazz.equals(PostTranslation.class)) {
            PostTranslationRealmProxy.insert(realm, (PostTranslation) object, cache);
        } else if (clazz.equals(Stream.class)) {
            StreamRealmProxy.insert(realm, (Stream) object, cache);
        } else if (clazz.equals(Sync.class)) {
            SyncRealmProxy.insert(realm, (Sync) object, cache);
        } else if (clazz.equals(GroupConversationDetails.class)) {
            GroupConversationDetailsRealmProxy.insert(realm, (GroupConversationDetails) object, cache);
        } else if (clazz.equals(Medium.class)) {
            MediumRealmProxy.insert(realm, (Medium) object, cache);
        } else if (clazz.equals(MediumVersion.class)) {
            MediumVersionRealmProxy.insert(realm, (MediumVersion) object, cache);
        } else if (clazz.equals(Status.class)) {
            StatusRealmProxy.insert(realm, (Status) object, cache);
        } else if (clazz.equals(MentionDetail.class)) {
            MentionDetailRealmProxy.insert(realm, (MentionDetail) object, cache);
        } else if (clazz.equals(Profile.class)) {
            ProfileRealmProxy.insert(realm, (Profile) object, cache);
        } else if (clazz.equals(SendMessageAction.class)) {
            SendMessageActionRealmProxy.insert(realm, (SendMessageAction) object, cache);
        } else if (clazz.equals(NavigationExtension.class)) {
            NavigationExtensionRealmProxy.insert(realm, (NavigationExtension) object, cache);
        } else if (clazz.equals(AddonWrapper.class)) {
            AddonWrapperRealmProxy.insert(realm, (AddonWrapper) object, cache);
        } else if (clazz.equals(UnsavedMessage.class)) {
            UnsavedMessageRealmProxy.insert(realm, (UnsavedMessage) object, cache);
        } else if (clazz.equals(RealmString.class)) {
            RealmStringRealmProxy.insert(realm, (RealmString) object, cache);
        } else if (clazz.equals(Comment.class)) {
            CommentRealmProxy.insert(realm, (Comment) object, cache);
        } else if (clazz.equals(StreamSelf.class)) {
            StreamSelfRealmProxy.insert(realm, (StreamSelf) object, cache);
        } else if (clazz.equals(ActionWrapper.class)) {
            ActionWrapperRealmProxy.insert(realm, (ActionWrapper) object, cache);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            InputOptionsAddonRealmProxy.insert(realm, (InputOptionsAddon) object, cache);
        } else if (clazz.equals(FileUpload.class)) {
            FileUploadRealmProxy.insert(realm, (FileUpload) object, cache);
        } else if (clazz.equals(ProgressAddon.class)) {
            ProgressAddonRealmProxy.insert(realm, (ProgressAddon) object, cache);
        } else if (clazz.equals(Notification.class)) {
            NotificationRealmProxy.insert(realm, (Notification) object, cache);
        } else if (clazz.equals(LanguageInformation.class)) {
            LanguageInformationRealmProxy.insert(realm, (LanguageInformation) object, cache);
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last single-object insert branch.
            AppVersionSentinelRealmProxy.insert(realm, (AppVersionSentinel) object, cache);
        } else {
            // Nothing is inserted for an unknown class; the exception is the only outcome.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection with one fresh cache shared across all elements. The model class
     * is taken from the first element only. That element goes through the single-object insert,
     * and any remaining ones are handed as one iterator to the same proxy's iterator-based insert.
     * An empty collection does nothing and throws nothing.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator is created once and shared by both phases, so its position after the first
        // next() decides where the bulk phase starts.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is local to this call and sized to the collection, starting empty and dropped
        // on return. For 250 elements, HashMap rounds the capacity up to 256 slots, which resize
        // once more than 192 entries are stored at the default load factor of 0.75.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // Guarding on hasNext makes an empty collection a no-op: no element is read, no class is
        // resolved and no exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // Only the first element's class selects the branch; later elements are not inspected
            // by this method.
            if (clazz.equals(MediumProgress.class)) {
                // The first element is inserted on its own. The cache holds whatever the proxy
                // recorded for it before the remaining elements are processed.
                MediumProgressRealmProxy.insert(realm, (MediumProgress) object, cache);
            } else if (clazz.equals(Draft.class)) {
                DraftRealmProxy.insert(realm, (Draft) object, cache);
            } else if (clazz.equals(DropdownOption.class)) {
                DropdownOptionRealmProxy.insert(realm, (DropdownOption) object, cache);
            } else if (clazz.equals(CommentTranslation.class)) {
                CommentTranslationRealmProxy.insert(realm, (CommentTranslation) object, cache);
            } else if (clazz.equals(FileDownload.class)) {
                FileDownloadRealmProxy.insert(realm, (FileDownload) object, cache);
            } else if (clazz.equals(InputOptionsOption.class)) {
                InputOptionsOptionRealmProxy.insert(realm, (InputOptionsOption) object, cache);
            } else if (clazz.equals(GroupMember.class)) {
                GroupMemberRealmProxy.insert(realm, (GroupMember) object, cache);
            } else if (clazz.equals(Conversation.class)) {
                ConversationRealmProxy.insert(realm, (Conversation) object, cache);
            } else if (clazz.equals(GroupMemberUser.class)) {
                GroupMemberUserRealmProxy.insert(realm, (GroupMemberUser) object, cache);
            } else if (clazz.equals(MediumWrapper.class)) {
                MediumWrapperRealmProxy.insert(realm, (MediumWrapper) object, cache);
            } else if (clazz.equals(PollOption.class)) {
                PollOptionRealmProxy.insert(realm, (PollOption) object, cache);
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                AwaitIncomingMessageAddonRealmProxy.insert(realm, (AwaitIncomingMessageAddon) object, cache);
            } else if (clazz.equals(FileAttachment.class)) {
                FileAttachmentRealmProxy.insert(realm, (FileAttachment) object, cache);
            } else if (clazz.equals(ChannelCredentials.class)) {
                ChannelCredentialsRealmProxy.insert(realm, (ChannelCredentials) object, cache);
            } else if (clazz.equals(TextOverrideAddon.class)) {
                TextOverrideAddonRealmProxy.insert(realm, (TextOverrideAddon) object, cache);
            } else if (clazz.equals(Update.class)) {
                UpdateRealmProxy.insert(realm, (Update) object, cache);
            } else if (clazz.equals(Field.class)) {
                FieldRealmProxy.insert(realm, (Field) object, cache);
            } else if (clazz.equals(Link.class)) {
                LinkRealmProxy.insert(realm, (Link) object, cache);
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                ArchiveConversationActionRealmProxy.insert(realm, (ArchiveConversationAction) object, cache);
            } else if (clazz.equals(PostDraft.class)) {
                PostDraftRealmProxy.insert(realm, (PostDraft) object, cache);
            } else if (clazz.equals(Announcement.class)) {
                AnnouncementRealmProxy.insert(realm, (Announcement) object, cache);
            } else if (clazz.equals(User.class)) {
                // Example: for a list of three User objects, this call inserts the first and
                // leaves two for the iterator-based insert below.
                UserRealmProxy.insert(realm, (User) object, cache);
            } else if (clazz.equals(Message.class)) {
                MessageRealmProxy.insert(realm, (Message) object, cache);
            } else if (clazz.equals(Post.class)) {
                PostRealmProxy.insert(realm, (Post) object, cache);
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                HighlightLastMessageAddonRealmProxy.insert(realm, (HighlightLastMessageAddon) object, cache);
            } else if (clazz.equals(PostTranslation.class)) {
                PostTranslationRealmProxy.insert(realm, (PostTranslation) object, cache);
            } else if (clazz.equals(Stream.class)) {
                StreamRealmProxy.insert(realm, (Stream) object, cache);
            } else if (clazz.equals(Sync.class)) {
                SyncRealmProxy.insert(realm, (Sync) object, cache);
            } else if (clazz.equals(GroupConversationDetails.class)) {
                GroupConversationDetailsRealmProxy.insert(realm, (GroupConversationDetails) object, cache);
            } else if (clazz.equals(Medium.class)) {
                MediumRealmProxy.insert(realm, (Medium) object, cache);
            } else if (clazz.equals(MediumVersion.class)) {
                MediumVersionRealmProxy.insert(realm, (MediumVersion) object, cache);
            } else if (clazz.equals(Status.class)) {
                StatusRealmProxy.insert(realm, (Status) object, cache);
            } else if (clazz.equals(MentionDetail.class)) {
                MentionDetailRealmProxy.insert(realm, (MentionDetail) object, cache);
            } else if (clazz.equals(Profile.class)) {
                ProfileRealmProxy.insert(realm, (Profile) object, cache);
            } else if (clazz.equals(SendMessageAction.class)) {
                SendMessageActionRealmProxy.insert(realm, (SendMessageAction) object, cache);
            } else if (clazz.equals(NavigationExtension.class)) {
                NavigationExtensionRealmProxy.insert(realm, (NavigationExtension) object, cache);
            } else if (clazz.equals(AddonWrapper.class)) {
                AddonWrapperRealmProxy.insert(realm, (AddonWrapper) object, cache);
            } else if (clazz.equals(UnsavedMessage.class)) {
                UnsavedMessageRealmProxy.insert(realm, (UnsavedMessage) object, cache);
            } else if (clazz.equals(RealmString.class)) {
                RealmStringRealmProxy.insert(realm, (RealmString) object, cache);
            } else if (clazz.equals(Comment.class)) {
                CommentRealmProxy.insert(realm, (Comment) object, cache);
            } else if (clazz.equals(StreamSelf.class)) {
                StreamSelfRealmProxy.insert(realm, (StreamSelf) object, cache);
            } else if (clazz.equals(ActionWrapper.class)) {
                ActionWrapperRealmProxy.insert(realm, (ActionWrapper) object, cache);
            } else if (clazz.equals(InputOptionsAddon.class)) {
                InputOptionsAddonRealmProxy.insert(realm, (InputOptionsAddon) object, cache);
            } else if (clazz.equals(FileUpload.class)) {
                FileUploadRealmProxy.insert(realm, (FileUpload) object, cache);
            } else if (clazz.equals(ProgressAddon.class)) {
                ProgressAddonRealmProxy.insert(realm, (ProgressAddon) object, cache);
            } else if (clazz.equals(Notification.class)) {
                NotificationRealmProxy.insert(realm, (Notification) object, cache);
            } else if (clazz.equals(LanguageInformation.class)) {
                LanguageInformationRealmProxy.insert(realm, (LanguageInformation) object, cache);
            } else if (clazz.equals(AppVersionSentinel.class)) {
                // Last first-element branch of the bulk insert.
                AppVersionSentinelRealmProxy.insert(realm, (AppVersionSentinel) object, cache);
            } else {
                // An unregistered first element throws before any proxy is called, so nothing from
                // the collection is inserted.
                throw getMissingProxyClassException(clazz);
            }
            // A one-element collection stops here, because hasNext is false and the iterator
            // overload is never called. Otherwise the iterator already sits past the first
            // element, so the bulk phase starts at the second and the first is not inserted twice.
            if (iterator.hasNext()) {
                // The second chain repeats the same 48 comparisons for the same clazz. It picks
                // the iterator overload of the proxy that handled the first element.
                if (clazz.equals(MediumProgress.class)) {
                    // The iterator is passed, not the collection, so the proxy sees only the
                    // elements not yet consumed, together with the cache the first insert used.
                    MediumProgressRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Draft.class)) {
                    DraftRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DropdownOption.class)) {
                    DropdownOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CommentTranslation.class)) {
                    CommentTranslationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileDownload.class)) {
                    FileDownloadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsOption.class)) {
                    InputOptionsOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GroupMember.class)) {
                    GroupMemberRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Conversation.class)) {
                    ConversationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GroupMemberUser.class)) {
                    GroupMemberUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MediumWrapper.class)) {
                    MediumWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PollOption.class)) {
                    PollOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                    AwaitIncomingMessageAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileAttachment.class)) {
                    FileAttachmentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ChannelCredentials.class)) {
                    ChannelCredentialsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TextOverrideAddon.class)) {
                    TextOverrideAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Update.class)) {
                    UpdateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Field.class)) {
                    FieldRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Link.class)) {
                    LinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ArchiveConversationAction.class)) {
                    ArchiveConversationActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PostDraft.class)) {
                    PostDraftRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Announcement.class)) {
                    AnnouncementRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(User.class)) {
                    // Continuing the three-User example, UserRealmProxy receives the iterator
                    // positioned at the second element and the cache as the first insert left it.
                    UserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    MessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Post.class)) {
                    PostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                    HighlightLastMessageAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PostTranslation.class)) {
                    PostTranslationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Stream.class)) {
                    StreamRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Sync.class)) {
                    SyncRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GroupConversationDetails.class)) {
                    GroupConversationDetailsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Medium.class)) {
                    MediumRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MediumVersion.class)) {
                    MediumVersionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Status.class)) {
                    StatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MentionDetail.class)) {
                    MentionDetailRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Profile.class)) {
                    ProfileRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SendMessageAction.class)) {
                    SendMessageActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NavigationExtension.class)) {
                    NavigationExtensionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AddonWrapper.class)) {
                    AddonWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(UnsavedMessage.class)) {
                    UnsavedMessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    RealmStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    CommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(StreamSelf.class)) {
                    StreamSelfRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ActionWrapper.class)) {
                    ActionWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsAddon.class)) {
                    InputOptionsAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileUpload.class)) {
                    FileUploadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProgressAddon.class)) {
                    ProgressAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    NotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LanguageInformation.class)) {
                    LanguageInformationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AppVersionSentinel.class)) {
                    // Last iterator-based insert branch.
                    AppVersionSentinelRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but it calls each proxy's insertOrUpdate. This
     * method passes identical arguments, so any difference in how an existing object is treated
     * lies entirely in the proxy methods.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        // The class again comes from the object, so both an unmanaged plain Sync and a managed
        // SyncRealmProxy reach the Sync branch, the 28th.
        if (clazz.equals(MediumProgress.class)) {
            // Cast and call as in insert; the caller's cache is shared with the proxy, not copied.
            MediumProgressRealmProxy.insertOrUpdate(realm, (MediumProgress) obj, cache);
        } else if (clazz.equals(Draft.class)) {
            DraftRealmProxy.insertOrUpdate(realm, (Draft) obj, cache);
        } else if (clazz.equals(DropdownOption.class)) {
            DropdownOptionRealmProxy.insertOrUpdate(realm, (DropdownOption) obj, cache);
        } else if (clazz.equals(CommentTranslation.class)) {
            CommentTranslationRealmProxy.insertOrUpdate(realm, (CommentTranslation) obj, cache);
        } else if (clazz.equals(FileDownload.class)) {
            FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) obj, cache);
        } else if (clazz.equals(InputOptionsOption.class)) {
            InputOptionsOptionRealmProxy.insertOrUpdate(realm, (InputOptionsOption) obj, cache);
        } else if (clazz.equals(GroupMember.class)) {
            GroupMemberRealmProxy.insertOrUpdate(realm, (GroupMember) obj, cache);
        } else if (clazz.equals(Conversation.class)) {
            ConversationRealmProxy.insertOrUpdate(realm, (Conversation) obj, cache);
        } else if (clazz.equals(GroupMemberUser.class)) {
            GroupMemberUserRealmProxy.insertOrUpdate(realm, (GroupMemberUser) obj, cache);
        } else if (clazz.equals(MediumWrapper.class)) {
            MediumWrapperRealmProxy.insertOrUpdate(realm, (MediumWrapper) obj, cache);
        } else if (clazz.equals(PollOption.class)) {
            PollOptionRealmProxy.insertOrUpdate(realm, (PollOption) obj, cache);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, (AwaitIncomingMessageAddon) obj, cache);
        } else if (clazz.equals(FileAttachment.class)) {
            FileAttachmentRealmProxy.insertOrUpdate(realm, (FileAttachment) obj, cache);
        } else if (clazz.equals(ChannelCredentials.class)) {
            ChannelCredentialsRealmProxy.insertOrUpdate(realm, (ChannelCredentials) obj, cache);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            TextOverrideAddonRealmProxy.insertOrUpdate(realm, (TextOverrideAddon) obj, cache);
        } else if (clazz.equals(Update.class)) {
            UpdateRealmProxy.insertOrUpdate(realm, (Update) obj, cache);
        } else if (clazz.equals(Field.class)) {
            FieldRealmProxy.insertOrUpdate(realm, (Field) obj, cache);
        } else if (clazz.equals(Link.class)) {
            LinkRealmProxy.insertOrUpdate(realm, (Link) obj, cache);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            ArchiveConversationActionRealmProxy.insertOrUpdate(realm, (ArchiveConversationAction) obj, cache);
        } else if (clazz.equals(PostDraft.class)) {
            PostDraftRealmProxy.insertOrUpdate(realm, (PostDraft) obj, cache);
        } else if (clazz.equals(Announcement.class)) {
            AnnouncementRealmProxy.insertOrUpdate(realm, (Announcement) obj, cache);
        } else if (clazz.equals(User.class)) {
            // User is again the 22nd branch, matched after 21 failed comparisons.
            UserRealmProxy.insertOrUpdate(realm, (User) obj, cache);
        } else if (clazz.equals(Message.class)) {
            MessageRealmProxy.insertOrUpdate(realm, (Message) obj, cache);
        } else if (clazz.equals(Post.class)) {
            PostRealmProxy.insertOrUpdate(realm, (Post) obj, cache);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, (HighlightLastMessageAddon) obj, cache);
        } else if (clazz.equals(PostTranslation.class)) {
            PostTranslationRealmProxy.insertOrUpdate(realm, (PostTranslation) obj, cache);
        } else if (clazz.equals(Stream.class)) {
            StreamRealmProxy.insertOrUpdate(realm, (Stream) obj, cache);
        } else if (clazz.equals(Sync.class)) {
            SyncRealmProxy.insertOrUpdate(realm, (Sync) obj, cache);
        } else if (clazz.equals(GroupConversationDetails.class)) {
            GroupConversationDetailsRealmProxy.insertOrUpdate(realm, (GroupConversationDetails) obj, cache);
        } else if (clazz.equals(Medium.class)) {
            MediumRealmProxy.insertOrUpdate(realm, (Medium) obj, cache);
        } else if (clazz.equals(MediumVersion.class)) {
            MediumVersionRealmProxy.insertOrUpdate(realm, (MediumVersion) obj, cache);
        } else if (clazz.equals(Status.class)) {
            StatusRealmProxy.insertOrUpdate(realm, (Status) obj, cache);
        } else if (clazz.equals(MentionDetail.class)) {
            MentionDetailRealmProxy.insertOrUpdate(realm, (MentionDetail) obj, cache);
        } else if (clazz.equals(Profile.class)) {
            ProfileRealmProxy.insertOrUpdate(realm, (Profile) obj, cache);
        } else if (clazz.equals(SendMessageAction.class)) {
            SendMessageActionRealmProxy.insertOrUpdate(realm, (SendMessageAction) obj, cache);
        } else if (clazz.equals(NavigationExtension.class)) {
            NavigationExtensionRealmProxy.insertOrUpdate(realm, (NavigationExtension) obj, cache);
        } else if (clazz.equals(AddonWrapper.class)) {
            AddonWrapperRealmProxy.insertOrUpdate(realm, (AddonWrapper) obj, cache);
        } else if (clazz.equals(UnsavedMessage.class)) {
            UnsavedMessageRealmProxy.insertOrUpdate(realm, (UnsavedMessage) obj, cache);
        } else if (clazz.equals(RealmString.class)) {
            RealmStringRealmProxy.insertOrUpdate(realm, (RealmString) obj, cache);
        } else if (clazz.equals(Comment.class)) {
            CommentRealmProxy.insertOrUpdate(realm, (Comment) obj, cache);
        } else if (clazz.equals(StreamSelf.class)) {
            StreamSelfRealmProxy.insertOrUpdate(realm, (StreamSelf) obj, cache);
        } else if (clazz.equals(ActionWrapper.class)) {
            ActionWrapperRealmProxy.insertOrUpdate(realm, (ActionWrapper) obj, cache);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            InputOptionsAddonRealmProxy.insertOrUpdate(realm, (InputOptionsAddon) obj, cache);
        } else if (clazz.equals(FileUpload.class)) {
            FileUploadRealmProxy.insertOrUpdate(realm, (FileUpload) obj, cache);
        } else if (clazz.equals(ProgressAddon.class)) {
            ProgressAddonRealmProxy.insertOrUpdate(realm, (ProgressAddon) obj, cache);
        } else if (clazz.equals(Notification.class)) {
            NotificationRealmProxy.insertOrUpdate(realm, (Notification) obj, cache);
        } else if (clazz.equals(LanguageInformation.class)) {
            LanguageInformationRealmProxy.insertOrUpdate(realm, (LanguageInformation) obj, cache);
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last single-object upsert branch.
            AppVersionSentinelRealmProxy.insertOrUpdate(realm, (AppVersionSentinel) obj, cache);
        } else {
            // No object is written for an unknown class; the exception ends the call.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk counterpart of the single insertOrUpdate, built the same way as the collection insert.
     * It uses one cache for the call, takes the class from the first element, upserts that element
     * alone and sends the rest through the proxy's iterator overload.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both phases, so elements consumed by the first call are not seen
        // again by the second.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Sizing example: a collection of 10 gives an initial capacity of 10, which HashMap rounds
        // up to 16 slots, enough for 12 entries before its first resize.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // An empty collection returns without calling any proxy, so realm is not touched.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // As in the bulk insert, the branch is chosen from the first element alone.
            if (clazz.equals(MediumProgress.class)) {
                // The first element is upserted on its own before the iterator phase.
                MediumProgressRealmProxy.insertOrUpdate(realm, (MediumProgress) object, cache);
            } else if (clazz.equals(Draft.class)) {
                DraftRealmProxy.insertOrUpdate(realm, (Draft) object, cache);
            } else if (clazz.equals(DropdownOption.class)) {
                DropdownOptionRealmProxy.insertOrUpdate(realm, (DropdownOption) object, cache);
            } else if (clazz.equals(CommentTranslation.class)) {
                CommentTranslationRealmProxy.insertOrUpdate(realm, (CommentTranslation) object, cache);
            } else if (clazz.equals(FileDownload.class)) {
                FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) object, cache);
            } else if (clazz.equals(InputOptionsOption.class)) {
                InputOptionsOptionRealmProxy.insertOrUpdate(realm, (InputOptionsOption) object, cache);
            } else if (clazz.equals(GroupMember.class)) {
                GroupMemberRealmProxy.insertOrUpdate(realm, (GroupMember) object, cache);
            } else if (clazz.equals(Conversation.class)) {
                // For a list of Conversation objects, seven comparisons fail and the first one is
                // upserted here.
                ConversationRealmProxy.insertOrUpdate(realm, (Conversation) object, cache);
            } else if (clazz.equals(GroupMemberUser.class)) {
                GroupMemberUserRealmProxy.insertOrUpdate(realm, (GroupMemberUser) object, cache);
            } else if (clazz.equals(MediumWrapper.class)) {
                MediumWrapperRealmProxy.insertOrUpdate(realm, (MediumWrapper) object, cache);
            } else if (clazz.equals(PollOption.class)) {
                PollOptionRealmProxy.insertOrUpdate(realm, (PollOption) object, cache);
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, (AwaitIncomingMessageAddon) object, cache);
            } else if (clazz.equals(FileAttachment.class)) {
                FileAttachmentRealmProxy.insertOrUpdate(realm, (FileAttachment) object, cache);
            } else if (clazz.equals(ChannelCredentials.class)) {
                ChannelCredentialsRealmProxy.insertOrUpdate(realm, (ChannelCredentials) object, cache);
            } else if (clazz.equals(TextOverrideAddon.class)) {
                TextOverrideAddonRealmProxy.insertOrUpdate(realm, (TextOverrideAddon) object, cache);
            } else if (clazz.equals(Update.class)) {
                UpdateRealmProxy.insertOrUpdate(realm, (Update) object, cache);
            } else if (clazz.equals(Field.class)) {
                FieldRealmProxy.insertOrUpdate(realm, (Field) object, cache);
            } else if (clazz.equals(Link.class)) {
                LinkRealmProxy.insertOrUpdate(realm, (Link) object, cache);
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                ArchiveConversationActionRealmProxy.insertOrUpdate(realm, (ArchiveConversationAction) object, cache);
            } else if (clazz.equals(PostDraft.class)) {
                PostDraftRealmProxy.insertOrUpdate(realm, (PostDraft) object, cache);
            } else if (clazz.equals(Announcement.class)) {
                AnnouncementRealmProxy.insertOrUpdate(realm, (Announcement) object, cache);
            } else if (clazz.equals(User.class)) {
                UserRealmProxy.insertOrUpdate(realm, (User) object, cache);
            } else if (clazz.equals(Message.class)) {
                MessageRealmProxy.insertOrUpdate(realm, (Message) object, cache);
            } else if (clazz.equals(Post.class)) {
                PostRealmProxy.insertOrUpdate(realm, (Post) object, cache);
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, (HighlightLastMessageAddon) object, cache);
            } else if (clazz.equals(PostTranslation.class)) {
                PostTranslationRealmProxy.insertOrUpdate(realm, (PostTranslation) object, cache);
            } else if (clazz.equals(Stream.class)) {
                StreamRealmProxy.insertOrUpdate(realm, (Stream) object, cache);
            } else if (clazz.equals(Sync.class)) {
                SyncRealmProxy.insertOrUpdate(realm, (Sync) object, cache);
            } else if (clazz.equals(GroupConversationDetails.class)) {
                GroupConversationDetailsRealmProxy.insertOrUpdate(realm, (GroupConversationDetails) object, cache);
            } else if (clazz.equals(Medium.class)) {
                MediumRealmProxy.insertOrUpdate(realm, (Medium) object, cache);
            } else if (clazz.equals(MediumVersion.class)) {
                MediumVersionRealmProxy.insertOrUpdate(realm, (MediumVersion) object, cache);
            } else if (clazz.equals(Status.class)) {
                StatusRealmProxy.insertOrUpdate(realm, (Status) object, cache);
            } else if (clazz.equals(MentionDetail.class)) {
                MentionDetailRealmProxy.insertOrUpdate(realm, (MentionDetail) object, cache);
            } else if (clazz.equals(Profile.class)) {
                ProfileRealmProxy.insertOrUpdate(realm, (Profile) object, cache);
            } else if (clazz.equals(SendMessageAction.class)) {
                SendMessageActionRealmProxy.insertOrUpdate(realm, (SendMessageAction) object, cache);
            } else if (clazz.equals(NavigationExtension.class)) {
                NavigationExtensionRealmProxy.insertOrUpdate(realm, (NavigationExtension) object, cache);
            } else if (clazz.equals(AddonWrapper.class)) {
                AddonWrapperRealmProxy.insertOrUpdate(realm, (AddonWrapper) object, cache);
            } else if (clazz.equals(UnsavedMessage.class)) {
                UnsavedMessageRealmProxy.insertOrUpdate(realm, (UnsavedMessage) object, cache);
            } else if (clazz.equals(RealmString.class)) {
                RealmStringRealmProxy.insertOrUpdate(realm, (RealmString) object, cache);
            } else if (clazz.equals(Comment.class)) {
                CommentRealmProxy.insertOrUpdate(realm, (Comment) object, cache);
            } else if (clazz.equals(StreamSelf.class)) {
                StreamSelfRealmProxy.insertOrUpdate(realm, (StreamSelf) object, cache);
            } else if (clazz.equals(ActionWrapper.class)) {
                ActionWrapperRealmProxy.insertOrUpdate(realm, (ActionWrapper) object, cache);
            } else if (clazz.equals(InputOptionsAddon.class)) {
                InputOptionsAddonRealmProxy.insertOrUpdate(realm, (InputOptionsAddon) object, cache);
            } else if (clazz.equals(FileUpload.class)) {
                FileUploadRealmProxy.insertOrUpdate(realm, (FileUpload) object, cache);
            } else if (clazz.equals(ProgressAddon.class)) {
                ProgressAddonRealmProxy.insertOrUpdate(realm, (ProgressAddon) object, cache);
            } else if (clazz.equals(Notification.class)) {
                NotificationRealmProxy.insertOrUpdate(realm, (Notification) object, cache);
            } else if (clazz.equals(LanguageInformation.class)) {
                LanguageInformationRealmProxy.insertOrUpdate(realm, (LanguageInformation) object, cache);
            } else if (clazz.equals(AppVersionSentinel.class)) {
                // Last first-element branch of the bulk upsert.
                AppVersionSentinelRealmProxy.insertOrUpdate(realm, (AppVersionSentinel) object, cache);
            } else {
                // Thrown before any element is written, so an unregistered first element leaves
                // the whole collection unprocessed.
                throw getMissingProxyClassException(clazz);
            }
            // For a one-element list, this guard ends the method after the single-object call, so
            // the iterator overload never receives an exhausted iterator.
            if (iterator.hasNext()) {
                // The same clazz is matched a second time to pick the iterator overload.
                if (clazz.equals(MediumProgress.class)) {
                    // Receives the iterator past the first element and the shared cache.
                    MediumProgressRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Draft.class)) {
                    DraftRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DropdownOption.class)) {
                    DropdownOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CommentTranslation.class)) {
                    CommentTranslationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileDownload.class)) {
                    FileDownloadRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsOption.class)) {
                    InputOptionsOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GroupMember.class)) {
                    GroupMemberRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Conversation.class)) {
                    // The Conversation list continues here with its second and later elements.
                    ConversationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GroupMemberUser.class)) {
                    GroupMemberUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MediumWrapper.class)) {
                    MediumWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PollOption.class)) {
                    PollOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                    AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileAttachment.class)) {
                    FileAttachmentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ChannelCredentials.class)) {
                    ChannelCredentialsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TextOverrideAddon.class)) {
                    TextOverrideAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Update.class)) {
                    UpdateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Field.class)) {
                    FieldRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Link.class)) {
                    LinkRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ArchiveConversationAction.class)) {
                    ArchiveConversationActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PostDraft.class)) {
                    PostDraftRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Announcement.class)) {
                    AnnouncementRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(User.class)) {
                    UserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    MessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Post.class)) {
                    PostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                    HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PostTranslation.class)) {
                    PostTranslationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Stream.class)) {
                    StreamRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Sync.class)) {
                    SyncRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GroupConversationDetails.class)) {
                    GroupConversationDetailsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Medium.class)) {
                    MediumRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MediumVersion.class)) {
                    MediumVersionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Status.class)) {
                    StatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MentionDetail.class)) {
                    MentionDetailRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Profile.class)) {
                    ProfileRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SendMessageAction.class)) {
                    SendMessageActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NavigationExtension.class)) {
                    NavigationExtensionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AddonWrapper.class)) {
                    AddonWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(UnsavedMessage.class)) {
                    UnsavedMessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    RealmStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    CommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(StreamSelf.class)) {
                    StreamSelfRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ActionWrapper.class)) {
                    ActionWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsAddon.class)) {
                    InputOptionsAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileUpload.class)) {
                    FileUploadRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProgressAddon.class)) {
                    ProgressAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    NotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LanguageInformation.class)) {
                    LanguageInformationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AppVersionSentinel.class)) {
                    // Last iterator-based upsert branch.
                    AppVersionSentinelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates one object of clazz from a JSONObject by delegating to the proxy, with
     * update forwarded. A JSONException thrown while the proxy reads json propagates unchanged,
     * since nothing here catches it.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Unlike copyOrUpdate, the class is given explicitly rather than read from an object, so
        // it is checked first. json carries no type information that could select a branch.
        checkClass(clazz);

        if (clazz.equals(MediumProgress.class)) {
            // clazz.cast confirms that the proxy's result is a MediumProgress. A null result
            // passes through as null, because Class.cast accepts null.
            return clazz.cast(MediumProgressRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Draft.class)) {
            return clazz.cast(DraftRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DropdownOption.class)) {
            return clazz.cast(DropdownOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CommentTranslation.class)) {
            return clazz.cast(CommentTranslationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(FileDownloadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(InputOptionsOption.class)) {
            return clazz.cast(InputOptionsOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GroupMember.class)) {
            return clazz.cast(GroupMemberRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Conversation.class)) {
            return clazz.cast(ConversationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GroupMemberUser.class)) {
            return clazz.cast(GroupMemberUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MediumWrapper.class)) {
            return clazz.cast(MediumWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PollOption.class)) {
            return clazz.cast(PollOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return clazz.cast(AwaitIncomingMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FileAttachment.class)) {
            return clazz.cast(FileAttachmentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ChannelCredentials.class)) {
            return clazz.cast(ChannelCredentialsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return clazz.cast(TextOverrideAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Update.class)) {
            return clazz.cast(UpdateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Field.class)) {
            return clazz.cast(FieldRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Link.class)) {
            return clazz.cast(LinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return clazz.cast(ArchiveConversationActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PostDraft.class)) {
            return clazz.cast(PostDraftRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Announcement.class)) {
            return clazz.cast(AnnouncementRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(User.class)) {
            // A User from JSON is built by UserRealmProxy after 21 failed comparisons.
            return clazz.cast(UserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Message.class)) {
            return clazz.cast(MessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Post.class)) {
            return clazz.cast(PostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return clazz.cast(HighlightLastMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PostTranslation.class)) {
            return clazz.cast(PostTranslationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Stream.class)) {
            return clazz.cast(StreamRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Sync.class)) {
            return clazz.cast(SyncRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return clazz.cast(GroupConversationDetailsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Medium.class)) {
            return clazz.cast(MediumRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MediumVersion.class)) {
            return clazz.cast(MediumVersionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Status.class)) {
            return clazz.cast(StatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MentionDetail.class)) {
            return clazz.cast(MentionDetailRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Profile.class)) {
            return clazz.cast(ProfileRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SendMessageAction.class)) {
            return clazz.cast(SendMessageActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NavigationExtension.class)) {
            return clazz.cast(NavigationExtensionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AddonWrapper.class)) {
            return clazz.cast(AddonWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(UnsavedMessage.class)) {
            return clazz.cast(UnsavedMessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(CommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(StreamSelf.class)) {
            return clazz.cast(StreamSelfRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ActionWrapper.class)) {
            return clazz.cast(ActionWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return clazz.cast(InputOptionsAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FileUpload.class)) {
            return clazz.cast(FileUploadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ProgressAddon.class)) {
            return clazz.cast(ProgressAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LanguageInformation.class)) {
            return clazz.cast(LanguageInformationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last JSON-object branch.
            return clazz.cast(AppVersionSentinelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Thrown before json is read at all, so an unknown class leaves both realm and json
            // untouched by this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of clazz from a streaming JsonReader via the proxy's createUsingJsonStream.
     * Unlike the JSONObject variant, there is no update flag here. An IOException from reading
     * propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Guard before dispatch; the reader is not touched if this throws.
        checkClass(clazz);

        if (clazz.equals(MediumProgress.class)) {
            // The reader is shared with the proxy, so after return it sits wherever the proxy
            // stopped reading. A caller reading further must start from that position.
            return clazz.cast(MediumProgressRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Draft.class)) {
            return clazz.cast(DraftRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DropdownOption.class)) {
            return clazz.cast(DropdownOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CommentTranslation.class)) {
            return clazz.cast(CommentTranslationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(FileDownloadRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(InputOptionsOption.class)) {
            return clazz.cast(InputOptionsOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GroupMember.class)) {
            return clazz.cast(GroupMemberRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Conversation.class)) {
            return clazz.cast(ConversationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GroupMemberUser.class)) {
            return clazz.cast(GroupMemberUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MediumWrapper.class)) {
            return clazz.cast(MediumWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PollOption.class)) {
            return clazz.cast(PollOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return clazz.cast(AwaitIncomingMessageAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FileAttachment.class)) {
            return clazz.cast(FileAttachmentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ChannelCredentials.class)) {
            return clazz.cast(ChannelCredentialsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return clazz.cast(TextOverrideAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Update.class)) {
            return clazz.cast(UpdateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Field.class)) {
            return clazz.cast(FieldRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Link.class)) {
            return clazz.cast(LinkRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return clazz.cast(ArchiveConversationActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PostDraft.class)) {
            return clazz.cast(PostDraftRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Announcement.class)) {
            return clazz.cast(AnnouncementRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(User.class)) {
            // A User stream is read by UserRealmProxy after 21 failed comparisons.
            return clazz.cast(UserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Message.class)) {
            return clazz.cast(MessageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Post.class)) {
            return clazz.cast(PostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return clazz.cast(HighlightLastMessageAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PostTranslation.class)) {
            return clazz.cast(PostTranslationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Stream.class)) {
            return clazz.cast(StreamRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Sync.class)) {
            return clazz.cast(SyncRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return clazz.cast(GroupConversationDetailsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Medium.class)) {
            return clazz.cast(MediumRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MediumVersion.class)) {
            return clazz.cast(MediumVersionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Status.class)) {
            return clazz.cast(StatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MentionDetail.class)) {
            return clazz.cast(MentionDetailRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Profile.class)) {
            return clazz.cast(ProfileRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SendMessageAction.class)) {
            return clazz.cast(SendMessageActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NavigationExtension.class)) {
            return clazz.cast(NavigationExtensionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AddonWrapper.class)) {
            return clazz.cast(AddonWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(UnsavedMessage.class)) {
            return clazz.cast(UnsavedMessageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(CommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(StreamSelf.class)) {
            return clazz.cast(StreamSelfRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ActionWrapper.class)) {
            return clazz.cast(ActionWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return clazz.cast(InputOptionsAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FileUpload.class)) {
            return clazz.cast(FileUploadRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ProgressAddon.class)) {
            return clazz.cast(ProgressAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LanguageInformation.class)) {
            return clazz.cast(LanguageInformationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last stream branch.
            return clazz.cast(AppVersionSentinelRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws before anything is read, so the reader's position is
            // unchanged.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a detached copy of a managed object through its proxy, starting the depth at 0 and
     * forwarding maxDepth and the cache. The model class is always taken from the superclass. A
     * plain unmanaged model passed here therefore resolves to its own parent type, matches no
     * branch and ends in the missing-proxy exception.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Managed objects are always proxies, so their superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // No checkClass call is made here. clazz cannot be null, because the runtime class of an
        // object is never Object's parent. A null realmObject throws NullPointerException at
        // getClass before this line.
        if (clazz.equals(MediumProgress.class)) {
            // The literal 0 is the starting depth passed alongside maxDepth. The cache maps model
            // objects to CacheData and belongs to the caller, so its entries persist after return.
            return clazz.cast(MediumProgressRealmProxy.createDetachedCopy((MediumProgress) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Draft.class)) {
            return clazz.cast(DraftRealmProxy.createDetachedCopy((Draft) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DropdownOption.class)) {
            return clazz.cast(DropdownOptionRealmProxy.createDetachedCopy((DropdownOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CommentTranslation.class)) {
            return clazz.cast(CommentTranslationRealmProxy.createDetachedCopy((CommentTranslation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(FileDownloadRealmProxy.createDetachedCopy((FileDownload) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(InputOptionsOption.class)) {
            return clazz.cast(InputOptionsOptionRealmProxy.createDetachedCopy((InputOptionsOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GroupMember.class)) {
            return clazz.cast(GroupMemberRealmProxy.createDetachedCopy((GroupMember) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Conversation.class)) {
            return clazz.cast(ConversationRealmProxy.createDetachedCopy((Conversation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GroupMemberUser.class)) {
            return clazz.cast(GroupMemberUserRealmProxy.createDetachedCopy((GroupMemberUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MediumWrapper.class)) {
            return clazz.cast(MediumWrapperRealmProxy.createDetachedCopy((MediumWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PollOption.class)) {
            return clazz.cast(PollOptionRealmProxy.createDetachedCopy((PollOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return clazz.cast(AwaitIncomingMessageAddonRealmProxy.createDetachedCopy((AwaitIncomingMessageAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FileAttachment.class)) {
            return clazz.cast(FileAttachmentRealmProxy.createDetachedCopy((FileAttachment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ChannelCredentials.class)) {
            return clazz.cast(ChannelCredentialsRealmProxy.createDetachedCopy((ChannelCredentials) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TextOverrideAddon.class)) {
            return clazz.cast(TextOverrideAddonRealmProxy.createDetachedCopy((TextOverrideAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Update.class)) {
            return clazz.cast(UpdateRealmProxy.createDetachedCopy((Update) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Field.class)) {
            return clazz.cast(FieldRealmProxy.createDetachedCopy((Field) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Link.class)) {
            return clazz.cast(LinkRealmProxy.createDetachedCopy((Link) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            return clazz.cast(ArchiveConversationActionRealmProxy.createDetachedCopy((ArchiveConversationAction) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PostDraft.class)) {
            return clazz.cast(PostDraftRealmProxy.createDetachedCopy((PostDraft) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Announcement.class)) {
            return clazz.cast(AnnouncementRealmProxy.createDetachedCopy((Announcement) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(UserRealmProxy.createDetachedCopy((User) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Message.class)) {
            // Worked case: a managed MessageRealmProxy resolves to Message and is copied here, at
            // the 23rd branch, with depth 0 and the caller's maxDepth.
            return clazz.cast(MessageRealmProxy.createDetachedCopy((Message) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Post.class)) {
            return clazz.cast(PostRealmProxy.createDetachedCopy((Post) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return clazz.cast(HighlightLastMessageAddonRealmProxy.createDetachedCopy((HighlightLastMessageAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PostTranslation.class)) {
            return clazz.cast(PostTranslationRealmProxy.createDetachedCopy((PostTranslation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Stream.class)) {
            return clazz.cast(StreamRealmProxy.createDetachedCopy((Stream) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Sync.class)) {
            return clazz.cast(SyncRealmProxy.createDetachedCopy((Sync) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(GroupConversationDetails.class)) {
            return clazz.cast(GroupConversationDetailsRealmProxy.createDetachedCopy((GroupConversationDetails) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Medium.class)) {
            return clazz.cast(MediumRealmProxy.createDetachedCopy((Medium) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MediumVersion.class)) {
            return clazz.cast(MediumVersionRealmProxy.createDetachedCopy((MediumVersion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Status.class)) {
            return clazz.cast(StatusRealmProxy.createDetachedCopy((Status) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MentionDetail.class)) {
            return clazz.cast(MentionDetailRealmProxy.createDetachedCopy((MentionDetail) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Profile.class)) {
            return clazz.cast(ProfileRealmProxy.createDetachedCopy((Profile) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SendMessageAction.class)) {
            return clazz.cast(SendMessageActionRealmProxy.createDetachedCopy((SendMessageAction) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NavigationExtension.class)) {
            return clazz.cast(NavigationExtensionRealmProxy.createDetachedCopy((NavigationExtension) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AddonWrapper.class)) {
            return clazz.cast(AddonWrapperRealmProxy.createDetachedCopy((AddonWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(UnsavedMessage.class)) {
            return clazz.cast(UnsavedMessageRealmProxy.createDetachedCopy((UnsavedMessage) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createDetachedCopy((RealmString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(CommentRealmProxy.createDetachedCopy((Comment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(StreamSelf.class)) {
            return clazz.cast(StreamSelfRealmProxy.createDetachedCopy((StreamSelf) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ActionWrapper.class)) {
            return clazz.cast(ActionWrapperRealmProxy.createDetachedCopy((ActionWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(InputOptionsAddon.class)) {
            return clazz.cast(InputOptionsAddonRealmProxy.createDetachedCopy((InputOptionsAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FileUpload.class)) {
            return clazz.cast(FileUploadRealmProxy.createDetachedCopy((FileUpload) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ProgressAddon.class)) {
            return clazz.cast(ProgressAddonRealmProxy.createDetachedCopy((ProgressAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createDetachedCopy((Notification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LanguageInformation.class)) {
            return clazz.cast(LanguageInformationRealmProxy.createDetachedCopy((LanguageInformation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AppVersionSentinel.class)) {
            // Last detached-copy branch.
            return clazz.cast(AppVersionSentinelRealmProxy.createDetachedCopy((AppVersionSentinel) realmObject, 0, maxDepth, cache));
        } else {
            // Also reached for unmanaged inputs, whose superclass is not a model class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports a constant true to the base mediator, depending on no state and no argument.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
