package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.ui.adapters.GalleryAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<PostGalleryAdapter>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the {@code @Inject} members of the class.
 * <li>Providing Bindings of fields, members and the superclass bindings.
 * </ul>
 */
public final class PostGalleryAdapter$$InjectAdapter extends Binding<PostGalleryAdapter>
    implements MembersInjector<PostGalleryAdapter> {
  /**
   * Dagger binding that injects PostGalleryAdapter's analytics field and then the GalleryAdapter
   * members.
   */
  private Binding<Analytics> analytics;
  private Binding<GalleryAdapter> supertype;

  public PostGalleryAdapter$$InjectAdapter() {
    super(null, "members/ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter", false, PostGalleryAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    analytics = (Binding<Analytics>) linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", PostGalleryAdapter.class, getClass().getClassLoader());
    // Also requests the members binding of the superclass, so injectMembers can fill
    // GalleryAdapter's injected fields.
    supertype = (Binding<GalleryAdapter>) linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.GalleryAdapter", PostGalleryAdapter.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(analytics);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of all injected fields.  Note that this method
   * <em>does not</em> inject constructor or method annotated methods.
   */
  @Override
  public void injectMembers(PostGalleryAdapter object) {
    object.analytics = analytics.get();
    // The own field is set first, then the superclass members are injected on the same instance.
    supertype.injectMembers(object);
  }
}
