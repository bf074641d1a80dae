/*
 * Dagger 1 module for the SDK's UI layer. It declares which UI classes may receive field injection
 * from the object graph: activities, fragments, controllers, adapters, custom views,
 * push-notification receivers and services, background services and utilities. It includes the
 * core module and supplies one binding of its own, a singleton BeekeeperColors built from
 * BeekeeperPreferences. A BeekeeperCoreApplication is passed in on construction, and the generated
 * BeekeeperUiModule$$ModuleAdapter mirrors the annotation's settings and routes requests for
 * BeekeeperColors to providesBeekeeperColors. Because the module is declared incomplete, the
 * BeekeeperPreferences parameter has to be bound by another module in the same graph.
 */
package ch.beekeeper.sdk.ui.dagger;

import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity;
import ch.beekeeper.sdk.ui.activities.CommentEditorActivity;
import ch.beekeeper.sdk.ui.activities.ComposerMediumActivity;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity;
import ch.beekeeper.sdk.ui.activities.ConversationShareActivity;
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;
import ch.beekeeper.sdk.ui.activities.ImagesActivity;
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity;
import ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity;
import ch.beekeeper.sdk.ui.activities.MissingProfileActivity;
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity;
import ch.beekeeper.sdk.ui.activities.PollEditorActivity;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.activities.ProfileEditorActivity;
import ch.beekeeper.sdk.ui.activities.QrOnboardingActivity;
import ch.beekeeper.sdk.ui.activities.SettingsActivity;
import ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity;
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity;
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity;
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity;
import ch.beekeeper.sdk.ui.activities.SupportActivity;
import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity;
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity;
import ch.beekeeper.sdk.ui.activities.VideoActivity;
import ch.beekeeper.sdk.ui.adapters.CommentAdapter;
import ch.beekeeper.sdk.ui.adapters.ConversationAdapter;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter;
import ch.beekeeper.sdk.ui.adapters.NotificationAdapter;
import ch.beekeeper.sdk.ui.adapters.PostAdapter;
import ch.beekeeper.sdk.ui.adapters.ProfileAdapter;
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter;
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter;
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter;
import ch.beekeeper.sdk.ui.authentication.AuthenticationFragment;
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity;
import ch.beekeeper.sdk.ui.controllers.AuthController;
import ch.beekeeper.sdk.ui.controllers.CommentController;
import ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController;
import ch.beekeeper.sdk.ui.controllers.ConfigController;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.sdk.ui.controllers.FileController;
import ch.beekeeper.sdk.ui.controllers.MessageController;
import ch.beekeeper.sdk.ui.controllers.NavigationExtensionController;
import ch.beekeeper.sdk.ui.controllers.NotificationController;
import ch.beekeeper.sdk.ui.controllers.PostController;
import ch.beekeeper.sdk.ui.controllers.PostDraftController;
import ch.beekeeper.sdk.ui.controllers.PostLikesProfileController;
import ch.beekeeper.sdk.ui.controllers.ProfileController;
import ch.beekeeper.sdk.ui.controllers.StatusController;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.controllers.SyncController;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.controllers.UploadController;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.customviews.BottomNavigationBar;
import ch.beekeeper.sdk.ui.customviews.BottomNavigationTab;
import ch.beekeeper.sdk.ui.customviews.ConversationProgressView;
import ch.beekeeper.sdk.ui.customviews.FileView;
import ch.beekeeper.sdk.ui.customviews.InputOptionsButton;
import ch.beekeeper.sdk.ui.customviews.LabelsView;
import ch.beekeeper.sdk.ui.customviews.LinkView;
import ch.beekeeper.sdk.ui.customviews.MediumView;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.customviews.MessageBubbleView;
import ch.beekeeper.sdk.ui.customviews.PendingPostView;
import ch.beekeeper.sdk.ui.customviews.PlayButton;
import ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter;
import ch.beekeeper.sdk.ui.customviews.PostPreviewView;
import ch.beekeeper.sdk.ui.customviews.PostView;
import ch.beekeeper.sdk.ui.customviews.ProfileFieldView;
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView;
import ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon;
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar;
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton;
import ch.beekeeper.sdk.ui.customviews.ThemedProgressBar;
import ch.beekeeper.sdk.ui.customviews.ThemedSearchView;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.customviews.ThemedTabView;
import ch.beekeeper.sdk.ui.fragments.CommentEditorFragment;
import ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment;
import ch.beekeeper.sdk.ui.fragments.ConnectivityFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment;
import ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment;
import ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment;
import ch.beekeeper.sdk.ui.fragments.ImageFragment;
import ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment;
import ch.beekeeper.sdk.ui.fragments.MediaConfirmationFragment;
import ch.beekeeper.sdk.ui.fragments.MoreFragment;
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment;
import ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment;
import ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment;
import ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment;
import ch.beekeeper.sdk.ui.fragments.StreamFragment;
import ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment;
import ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment;
import ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment;
import ch.beekeeper.sdk.ui.fragments.StreamsFragment;
import ch.beekeeper.sdk.ui.fragments.UploadFragment;
import ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment;
import ch.beekeeper.sdk.ui.fragments.UserSelectorFragment;
import ch.beekeeper.sdk.ui.fragments.UsersShareFragment;
import ch.beekeeper.sdk.ui.pushnotifications.MessageService;
import ch.beekeeper.sdk.ui.pushnotifications.PlayStoreChecker;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver;
import ch.beekeeper.sdk.ui.pushnotifications.PushTokenService;
import ch.beekeeper.sdk.ui.services.FileDownloadService;
import ch.beekeeper.sdk.ui.services.MessageSendingService;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService;
import ch.beekeeper.sdk.ui.services.upload.FileUploadService;
import ch.beekeeper.sdk.ui.utils.AppUpgradeHandler;
import ch.beekeeper.sdk.ui.utils.DataLoader;
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils;
import ch.beekeeper.sdk.ui.utils.LinkHandler;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        library = true,
        injects = {
                // activities
                AnnouncementActivity.class,
                AuthenticatorActivity.class,
                CommentEditorActivity.class,
                ComposerMediumActivity.class,
                ConversationActivity.class,
                ConversationCreateActivity.class,
                ConversationShareActivity.class,
                ConversationsArchiveActivity.class,
                GroupConversationAddUserActivity.class,
                GroupConversationCreateActivity.class,
                GroupConversationDetailsActivity.class,
                HomeActivity.class,
                HtmlActivity.class,
                ImagesActivity.class,
                InternalBrowserActivity.class,
                MediaConfirmationActivity.class,
                MissingProfileActivity.class,
                NotificationSettingsActivity.class,
                PollEditorActivity.class,
                ProfileActivity.class,
                ProfileEditorActivity.class,
                QrOnboardingActivity.class,
                SettingsActivity.class,
                StreamCommentLikesActivity.class,
                StreamDetailsActivity.class,
                StreamFilteredByLabelActivity.class,
                StreamPostActivity.class,
                StreamPostEditorActivity.class,
                StreamPostLikesActivity.class,
                StreamSelectorActivity.class,
                SupportActivity.class,
                UserDirectoryActivity.class,
                UserSelectorActivity.class,
                VideoActivity.class,

                // fragments
                AuthenticationFragment.class,
                CommentEditorFragment.class,
                ComposerMediumFragment.class,
                MoreFragment.class,
                ConnectivityFragment.class,
                ConversationCreateFragment.class,
                ConversationFragment.class,
                ConversationsArchiveFragment.class,
                ConversationsInboxFragment.class,
                ConversationsShareFragment.class,
                GroupConversationAddUserFragment.class,
                GroupConversationCreateFragment.class,
                ImageFragment.class,
                InternalBrowserFragment.class,
                MediaConfirmationFragment.class,
                NotificationsFragment.class,
                QrOnboardingFragment.class,
                StreamCommentLikesFragment.class,
                StreamDetailsFragment.class,
                StreamFragment.class,
                StreamPostEditorFragment.class,
                StreamPostLikesFragment.class,
                StreamsFragment.class,
                StreamSelectorFragment.class,
                UploadFragment.class,
                UserDirectoryFragment.class,
                UsersShareFragment.class,
                UserSelectorFragment.class,

                // controllers
                AuthController.class,
                CommentController.class,
                CommentLikesProfileController.class,
                ConfigController.class,
                ConversationController.class,
                FileController.class,
                MessageController.class,
                NavigationExtensionController.class,
                NotificationController.class,
                PostController.class,
                PostDraftController.class,
                PostLikesProfileController.class,
                ProfileController.class,
                StatusController.class,
                StreamController.class,
                SyncController.class,
                TranslationController.class,
                UploadController.class,
                UserController.class,

                // adapters
                CommentAdapter.class,
                ConversationAdapter.class,
                LabelAdapter.class,
                LabelSuggestionAdapter.class,
                NotificationAdapter.class,
                PostAdapter.class,
                ProfileAdapter.class,
                UserSuggestionAdapter.class,

                // custom views
                BottomNavigationBar.class,
                BottomNavigationTab.class,
                ConversationProgressView.class,
                FileView.class,
                InputOptionsButton.class,
                LabelsView.class,
                LinkView.class,
                MediumView.class,
                MentionEditText.class,
                MessageBubbleView.class,
                PendingPostView.class,
                PlayButton.class,
                PostGalleryAdapter.class,
                PostPreviewView.class,
                PostView.class,
                ProfileFieldView.class,
                StreamBackgroundImageView.class,
                StreamSelectorIcon.class,
                ThemedCircularProgressBar.class,
                ThemedFloatingActionButton.class,
                ThemedProgressBar.class,
                ThemedSearchView.class,
                ThemedSmoothProgressBar.class,
                ThemedTabView.class,

                // pushnotifications
                MessageService.class,
                PlayStoreChecker.class,
                PushNotificationDismissReceiver.class,
                PushTokenService.class,

                // services
                FileDownloadService.class,
                MessageSendingService.class,
                RealTimeUpdateService.class,
                FileUploadService.class,

                // utils
                AppUpgradeHandler.class,
                DataLoader.class,
                FileDownloadUtils.class,
                LinkHandler.class,
                IntentHandler.class,

                // addons
                InputOptionsSelectAdapter.class,

                // messages
                MessagesAdapter.class,
        },
        includes = {
                BeekeeperCoreDaggerModule.class,
        },
        complete = false
)
public class BeekeeperUiModule {

    // Application supplied by whoever creates the module; final, so it is fixed for the life of
    // this module instance.
    private final BeekeeperCoreApplication application;

    // Dagger cannot create a module whose constructor takes arguments. The caller must therefore
    // build this instance with the application and pass it when creating the object graph, and the
    // generated adapter then receives this same instance in getBindings.
    public BeekeeperUiModule(BeekeeperCoreApplication application) {
        // Stored exactly as passed; the constructor does no checking of its own.
        this.application = application;
    }

    // @Provides makes this method the source for BeekeeperColors. @Singleton makes the graph call
    // it at most once and reuse the result for every later injection of that type in the same
    // graph. The preferences argument is resolved by type from the graph, which is why the adapter
    // requests a BeekeeperPreferences binding in attach before any call here. Changing the return
    // type or the parameters also changes the generated adapter's key and dependency list.
    @Provides @Singleton
    public BeekeeperColors providesBeekeeperColors(BeekeeperPreferences preferences) {
        // Each call creates a new BeekeeperColors from the given preferences. Under @Singleton
        // this runs once per graph, so every injected BeekeeperColors in that graph is the same
        // object.
        return new BeekeeperColors(preferences);
    }

}
