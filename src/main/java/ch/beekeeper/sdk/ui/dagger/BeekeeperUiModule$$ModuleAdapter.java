/*
 * Dagger 1 adapter that describes BeekeeperUiModule to the object graph at runtime. It holds the
 * module's entry-point keys, its included modules and its flags, and it registers the one binding
 * the module provides. When the graph is built, getBindings puts a
 * ProvidesBeekeeperColorsProvidesAdapter into the binding map under the BeekeeperColors key. The
 * linker then calls attach to resolve that adapter's BeekeeperPreferences dependency, and later
 * get() calls the live module instance. The arrays and flags here must stay in step with the
 * @Module annotation on BeekeeperUiModule, because both describe the same module.
 */
package ch.beekeeper.sdk.ui.dagger;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@link dagger.Module Module} instances in the BeekeeperUiModule module.
 */
public final class BeekeeperUiModule$$ModuleAdapter extends ModuleAdapter<BeekeeperUiModule> {
  private static final String[] INJECTS = { "members/ch.beekeeper.sdk.ui.activities.AnnouncementActivity", "members/ch.beekeeper.sdk.ui.utils.AppUpgradeHandler", "members/ch.beekeeper.sdk.ui.controllers.AuthController", "members/ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity", "members/ch.beekeeper.sdk.ui.authentication.AuthenticationFragment", "members/ch.beekeeper.sdk.ui.customviews.BottomNavigationBar", "members/ch.beekeeper.sdk.ui.customviews.BottomNavigationTab", "members/ch.beekeeper.sdk.ui.adapters.CommentAdapter", "members/ch.beekeeper.sdk.ui.controllers.CommentController", "members/ch.beekeeper.sdk.ui.activities.CommentEditorActivity", "members/ch.beekeeper.sdk.ui.fragments.CommentEditorFragment", "members/ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController", "members/ch.beekeeper.sdk.ui.activities.ComposerMediumActivity", "members/ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment", "members/ch.beekeeper.sdk.ui.controllers.ConfigController", "members/ch.beekeeper.sdk.ui.fragments.ConnectivityFragment", "members/ch.beekeeper.sdk.ui.activities.ConversationActivity", "members/ch.beekeeper.sdk.ui.adapters.ConversationAdapter", "members/ch.beekeeper.sdk.ui.controllers.ConversationController", "members/ch.beekeeper.sdk.ui.activities.ConversationCreateActivity", "members/ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment", "members/ch.beekeeper.sdk.ui.fragments.ConversationFragment", "members/ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity", "members/ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment", "members/ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment", "members/ch.beekeeper.sdk.ui.customviews.ConversationProgressView", "members/ch.beekeeper.sdk.ui.activities.ConversationShareActivity", "members/ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment", "members/ch.beekeeper.sdk.ui.utils.DataLoader", "members/ch.beekeeper.sdk.ui.fragments.MoreFragment", "members/ch.beekeeper.sdk.ui.controllers.NavigationExtensionController", "members/ch.beekeeper.sdk.ui.controllers.FileController", "members/ch.beekeeper.sdk.ui.services.FileDownloadService", "members/ch.beekeeper.sdk.ui.utils.FileDownloadUtils", "members/ch.beekeeper.sdk.ui.services.upload.FileUploadService", "members/ch.beekeeper.sdk.ui.customviews.FileView", "members/ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity", "members/ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment", "members/ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity", "members/ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment", "members/ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity", "members/ch.beekeeper.sdk.ui.activities.HomeActivity", "members/ch.beekeeper.sdk.ui.activities.HtmlActivity", "members/ch.beekeeper.sdk.ui.fragments.ImageFragment", "members/ch.beekeeper.sdk.ui.activities.ImagesActivity", "members/ch.beekeeper.sdk.ui.customviews.InputOptionsButton", "members/ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter", "members/ch.beekeeper.sdk.ui.utils.intent.IntentHandler", "members/ch.beekeeper.sdk.ui.activities.InternalBrowserActivity", "members/ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment", "members/ch.beekeeper.sdk.ui.adapters.LabelAdapter", "members/ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter", "members/ch.beekeeper.sdk.ui.customviews.LabelsView", "members/ch.beekeeper.sdk.ui.utils.LinkHandler", "members/ch.beekeeper.sdk.ui.customviews.LinkView", "members/ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView", "members/ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity", "members/ch.beekeeper.sdk.ui.fragments.MediaConfirmationFragment", "members/ch.beekeeper.sdk.ui.customviews.MediumView", "members/ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter", "members/ch.beekeeper.sdk.ui.customviews.MessageBubbleView", "members/ch.beekeeper.sdk.ui.controllers.MessageController", "members/ch.beekeeper.sdk.ui.services.MessageSendingService", "members/ch.beekeeper.sdk.ui.pushnotifications.MessageService", "members/ch.beekeeper.sdk.ui.activities.MissingProfileActivity", "members/ch.beekeeper.sdk.ui.adapters.NotificationAdapter", "members/ch.beekeeper.sdk.ui.controllers.NotificationController", "members/ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity", "members/ch.beekeeper.sdk.ui.fragments.NotificationsFragment", "members/ch.beekeeper.sdk.ui.customviews.PendingPostView", "members/ch.beekeeper.sdk.ui.customviews.PlayButton", "members/ch.beekeeper.sdk.ui.pushnotifications.PlayStoreChecker", "members/ch.beekeeper.sdk.ui.activities.PollEditorActivity", "members/ch.beekeeper.sdk.ui.adapters.PostAdapter", "members/ch.beekeeper.sdk.ui.controllers.PostDraftController", "members/ch.beekeeper.sdk.ui.controllers.PostLikesProfileController", "members/ch.beekeeper.sdk.ui.customviews.PostPreviewView", "members/ch.beekeeper.sdk.ui.controllers.PostController", "members/ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter", "members/ch.beekeeper.sdk.ui.customviews.PostView", "members/ch.beekeeper.sdk.ui.activities.ProfileActivity", "members/ch.beekeeper.sdk.ui.adapters.ProfileAdapter", "members/ch.beekeeper.sdk.ui.controllers.ProfileController", "members/ch.beekeeper.sdk.ui.activities.ProfileEditorActivity", "members/ch.beekeeper.sdk.ui.customviews.ProfileFieldView", "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver", "members/ch.beekeeper.sdk.ui.pushnotifications.PushTokenService", "members/ch.beekeeper.sdk.ui.activities.QrOnboardingActivity", "members/ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment", "members/ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService", "members/ch.beekeeper.sdk.ui.activities.SettingsActivity", "members/ch.beekeeper.sdk.ui.customviews.MentionEditText", "members/ch.beekeeper.sdk.ui.controllers.StatusController", "members/ch.beekeeper.sdk.ui.controllers.StreamController", "members/ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment", "members/ch.beekeeper.sdk.ui.activities.StreamDetailsActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment", "members/ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamFragment", "members/ch.beekeeper.sdk.ui.activities.StreamPostActivity", "members/ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment", "members/ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment", "members/ch.beekeeper.sdk.ui.activities.StreamSelectorActivity", "members/ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment", "members/ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon", "members/ch.beekeeper.sdk.ui.fragments.StreamsFragment", "members/ch.beekeeper.sdk.ui.activities.SupportActivity", "members/ch.beekeeper.sdk.ui.controllers.SyncController", "members/ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar", "members/ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton", "members/ch.beekeeper.sdk.ui.customviews.ThemedProgressBar", "members/ch.beekeeper.sdk.ui.customviews.ThemedSearchView", "members/ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar", "members/ch.beekeeper.sdk.ui.customviews.ThemedTabView", "members/ch.beekeeper.sdk.ui.controllers.TranslationController", "members/ch.beekeeper.sdk.ui.controllers.UploadController", "members/ch.beekeeper.sdk.ui.fragments.UploadFragment", "members/ch.beekeeper.sdk.ui.controllers.UserController", "members/ch.beekeeper.sdk.ui.activities.UserDirectoryActivity", "members/ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment", "members/ch.beekeeper.sdk.ui.fragments.UsersShareFragment", "members/ch.beekeeper.sdk.ui.activities.UserSelectorActivity", "members/ch.beekeeper.sdk.ui.fragments.UserSelectorFragment", "members/ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter", "members/ch.beekeeper.sdk.ui.activities.VideoActivity", };
  /**
   * Empty, so no class gets static field injection from this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Pulls BeekeeperCoreDaggerModule into any graph built from this module, so its bindings sit
   * beside the one provided here.
   */
  private static final Class<?>[] INCLUDES = { BeekeeperCoreDaggerModule.class, };

  /**
   * Takes no arguments; the module instance itself is handed to getBindings separately.
   */
  public BeekeeperUiModule$$ModuleAdapter() {
    // Arguments in order: the module class, the entry points, the static injections, and
    // overrides=false, so these bindings do not replace existing ones. Then the includes,
    // complete=false, so dependencies this module does not bind (such as BeekeeperPreferences) are
    // left to the rest of the graph. Last, library=true, so unused bindings are not reported.
    super(BeekeeperUiModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Receives the graph's shared binding map and the module instance supplied by the caller. That
   * instance is captured, so each get() calls its method.
   */
  @Override public void getBindings(Map<String, Binding<?>> bindings, BeekeeperUiModule module) {
    // The key is the fully qualified class name with no qualifier, so any injected BeekeeperColors
    // resolves here. A later put under the same key would replace this entry in the map.
    bindings.put("ch.beekeeper.sdk.core.config.BeekeeperColors", new ProvidesBeekeeperColorsProvidesAdapter(module));
  }

  /**
   * A {@link Binding} to an {@link dagger.Provides @Provides} method.
   */
  public static final class ProvidesBeekeeperColorsProvidesAdapter extends Binding<BeekeeperColors> implements Provider<BeekeeperColors> {
    /**
     * Module instance whose providesBeekeeperColors builds the value; set once in the constructor.
     */
    private final BeekeeperUiModule module;
    /**
     * Null until attach runs. If get() were called before attach, preferences.get() would throw a
     * NullPointerException, and getDependencies would add null to the set.
     */
    private Binding<BeekeeperPreferences> preferences;

    public ProvidesBeekeeperColorsProvidesAdapter(BeekeeperUiModule module) {
      // Provide key BeekeeperColors, and a null members key because this binding only provides and
      // never injects into an existing object. Then true for singleton scope, matching @Singleton
      // on the provider method, and the method signature as the label used in graph error
      // messages.
      super("ch.beekeeper.sdk.core.config.BeekeeperColors", null, true, "ch.beekeeper.sdk.ui.dagger.BeekeeperUiModule.providesBeekeeperColors()");
      this.module = module;
      // Marks the binding as library, so the graph does not report it as unused when no entry
      // point asks for BeekeeperColors.
      setLibrary(true);
    }

    @Override 
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Looks up the BeekeeperPreferences binding by its class-name key, with BeekeeperUiModule
      // named as the requester for error reporting. The lookup uses this class's loader to find
      // adapters, and the linker finishes linking the returned binding before get() is used.
      preferences = (Binding<BeekeeperPreferences>) linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", BeekeeperUiModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports the single provision dependency so graph validation can follow it to
      // BeekeeperPreferences. The members-injection set stays empty.
      getBindings.add(preferences);
    }

    @Override
    public BeekeeperColors get() {
      // Fetches BeekeeperPreferences from its binding and passes it to the module. Because the
      // binding is marked singleton, the graph runs this once per graph and hands out the same
      // BeekeeperColors afterwards.
      return module.providesBeekeeperColors(preferences.get());
    }
  }
}
