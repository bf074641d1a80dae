/*
 * Extends the post preview binding with the buttons view that PendingPostView hides.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class PendingPostView_ViewBinding<T extends PendingPostView> extends PostPreviewView_ViewBinding<T> {
	public PendingPostView_ViewBinding(T target, Finder finder, Object source) {
		super(target, finder, source);

		target.buttons = finder.findRequiredView(source, R.id.buttons, "field 'buttons'");
	}

	@Override
	public void unbind() {
		// target is copied into a local before super.unbind() so buttons can still be cleared
		// afterwards.
		T target = this.target;

		super.unbind();

		target.buttons = null;
	}
}
