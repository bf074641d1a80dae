/*
 * Shows one composer attachment, image or video, full screen, looked up by the id passed through
 * newInstance, and lets the user play a video or remove the attachment. onCreate reads the medium
 * from FileController; if it is missing the screen closes at once, otherwise the title names image
 * or video. A data-change listener redraws the image and the play overlay whenever the medium
 * changes. Confirming removal finishes with RESULT_OK and the medium's id in an intent extra for
 * the caller.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.utils.MediumUtil;
import ch.beekeeper.sdk.ui.activities.VideoActivity;
import ch.beekeeper.sdk.ui.controllers.FileController;
import ch.beekeeper.sdk.ui.customviews.GlideImageView;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

public class ComposerMediumFragment extends BaseFragment {

    private static final String MEDIA_ID = "media_id";
    private SingleItemData<Medium> medium;

    @BindView(R.id.fullscreen_media)
    GlideImageView imageView;
    @BindView(R.id.play_button_overlay)
    View playButton;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Arguments come from newInstance; if the key is absent, Bundle.getInt returns 0.
        int mediaId = getArguments().getInt(MEDIA_ID);
        FileController fileController = destroyer.own(new FileController(getContext()));
        medium = fileController.getMedia(mediaId);
        restarter.own(RestarterUtil.attach(medium, new DataChangedListener() {
            @Override
            public void dataChanged() {
                onMediumChanged();
            }
        }));
        // With no medium there is nothing to show, so the screen finishes instead of setting a
        // title.
        if (!medium.hasItem()) {
            finish();
        } else {
            setTitle(medium.getItem().isVideo() ? ch.beekeeper.sdk.ui.R.string.title_attached_video
                    : ch.beekeeper.sdk.ui.R.string.title_attached_image);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.composer_medium_fragment);
    }

    private void onMediumChanged() {
        if (medium.hasItem()) {
            // Draws the version MediumUtil picks and shows the play overlay only for videos.
            imageView.loadMediumVersion(MediumUtil.getBestVersion(medium.getItem()), getGlide());
            playButton.setVisibility(medium.getItem().isVideo() ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.fullscreen_media)
    public void onClickImage() {
        // Tapping an image does nothing; only videos open the player.
        if (medium.getItem().isVideo()) {
            Intent intent = new VideoActivity.IntentBuilder(getContext(), medium.getItem()).build();
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu, ch.beekeeper.sdk.ui.R.menu.composer_medium_fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the remove item is handled here; other items go to the superclass.
        if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_remove) {
            showRemoveDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRemoveDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(medium.getItem().isVideo() ? ch.beekeeper.sdk.ui.R.string.warning_confirm_delete_video
                        : ch.beekeeper.sdk.ui.R.string.warning_confirm_delete_img)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        // The caller reads the removed medium's id under this extra key.
                        intent.putExtra("ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id", medium.getItem().getId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_cancel, null)
                .show();
    }

    /**
     * Stores the medium id under MEDIA_ID, which onCreate reads back.
     */
    public static ComposerMediumFragment newInstance(int id) {
        ComposerMediumFragment fragment = new ComposerMediumFragment();
        Bundle args = new Bundle();
        args.putInt(MEDIA_ID, id);
        fragment.setArguments(args);
        return fragment;
    }
}
