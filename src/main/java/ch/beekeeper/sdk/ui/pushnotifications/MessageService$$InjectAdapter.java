/*
 * Dagger binding that creates and field-injects MessageService. attach resolves each dependency
 * through the Linker by its key string, and getDependencies reports those bindings so the graph
 * can check them. injectMembers copies pushHandler and preferences into the service, then hands
 * the superclass members binding the same object. attach must run before get or injectMembers,
 * because the binding fields stay null until then.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessageService$$InjectAdapter extends Binding<MessageService> implements Provider<MessageService>, MembersInjector<MessageService>
{
	private Binding<PushNotificationHandler> pushHandler;
	private Binding<BeekeeperPreferences> preferences;
	private Binding<FirebaseMessagingService> supertype;

	public MessageService$$InjectAdapter()
	{
		// Registers both the provide key and the members key for MessageService; false marks the
		// binding as not a singleton.
		super("ch.beekeeper.sdk.ui.pushnotifications.MessageService", "members/ch.beekeeper.sdk.ui.pushnotifications.MessageService", false, MessageService.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		pushHandler = (Binding<PushNotificationHandler>) linker.requestBinding("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler", MessageService.class, getClass().getClassLoader());
		preferences = (Binding<BeekeeperPreferences>) linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", MessageService.class, getClass().getClassLoader());
		// The trailing flags ask for a members-only superclass binding: false means it need not
		// have @Inject members, and true marks it as library code.
		supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", MessageService.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(pushHandler);
		injectMembersBindings.add(preferences);
		injectMembersBindings.add(supertype);
	}

	@Override
	public MessageService get()
	{
		MessageService result = new MessageService();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(MessageService object)
	{
		object.pushHandler = pushHandler.get();
		object.preferences = preferences.get();
		supertype.injectMembers(object);
	}
}
