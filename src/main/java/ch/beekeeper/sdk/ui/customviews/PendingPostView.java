/*
 * Post preview for a post that has not finished sending. It dims every header and body view to
 * half opacity and hides the action buttons and the translate button. In place of a timestamp, it
 * shows a failed or processing label depending on whether any media failed. The superclass
 * constructor has to bind the views first, since this constructor uses them right away.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.BindView;

import ch.beekeeper.sdk.ui.controllers.TranslationController;

import com.bumptech.glide.RequestManager;

public class PendingPostView extends PostPreviewView {

	private static final float ALPHA_PENDING = 0.5f;
	@BindView(ch.beekeeper.cellpack.R.id.buttons) View buttons;

	public PendingPostView(@NonNull final Context context,
						   final TranslationController translationController,
						   @NonNull final RequestManager glide) {

		super(context, translationController, glide);

		buttons.setVisibility(GONE);
		title.setAlpha(ALPHA_PENDING);
		truncatedText.setAlpha(ALPHA_PENDING);
		timeView.setAlpha(ALPHA_PENDING);
		displayName.setAlpha(ALPHA_PENDING);
		nameExtension.setAlpha(ALPHA_PENDING);
		avatarView.setAlpha(ALPHA_PENDING);
		labelView.setAlpha(ALPHA_PENDING);
		stickyView.setAlpha(ALPHA_PENDING);
		lockedView.setAlpha(ALPHA_PENDING);
	}

	@Override
	void updateTranslationViews() {
		translateButton.setVisibility(GONE);
	}

	@Override
	CharSequence getTimeLabelText() {
	    // A single failed medium is enough to switch the label from processing to failed.
	    return getContext().getText(post.getItem().containsFailedMedia() ? ch.beekeeper.sdk.ui.R.string.label_post_state_failed : ch.beekeeper.sdk.ui.R.string.label_post_state_processing);
	}
}
