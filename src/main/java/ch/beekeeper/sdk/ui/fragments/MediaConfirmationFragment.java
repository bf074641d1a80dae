/*
 * Steps through a list of media URIs one at a time, showing each full screen, and collects the
 * ones the user confirms. The confirm menu button adds the current URI and moves on, while back
 * skips it without adding. After the last shown item the confirmed URIs are returned to the host
 * as an OK result and the screen closes. At most six items are ever shown.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.ui.customviews.GlideImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaConfirmationFragment extends BaseFragment {
    private static final String ARG_FILES = "files";
    /**
     * Caps how many of the passed URIs are shown; any beyond this count are never reached and
     * never returned.
     */
    private static final int MAX_MEDIA = 6;

    private List<Uri> fileUris;
    private List<Uri> confirmedUris = new ArrayList<>();
    /**
     * Index into fileUris of the medium on screen; it only grows, via advanceToNextMedium.
     */
    private int fileIndex = 0;

    @BindView(R.id.fullscreen_media)
    GlideImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fileUris must be set here before onCreateView runs, because the view's first showMedium
        // reads it.
        fileUris = getArguments().getParcelableArrayList(ARG_FILES);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.media_confirmation_fragment);

        // Shows index 0, so the argument list must hold at least one URI or the get in
        // getCurrentFile throws.
        showMedium();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu, ch.beekeeper.sdk.ui.R.menu.media_confirmation_fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_confirm_send) {
            confirmCurrentMedium();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes the back press by skipping the current medium, so back on the last shown item
        // submits whatever was confirmed so far, possibly an empty list.
        advanceOrCommit();
        return true;
    }

    private void confirmCurrentMedium() {
        confirmedUris.add(getCurrentFile());
        advanceOrCommit();
    }

    private void advanceOrCommit() {
        if (hasNextMedium()) {
            advanceToNextMedium();
        } else {
            submitConfirmedMedia();
        }
    }

    private Uri getCurrentFile() {
        return fileUris.get(fileIndex);
    }

    private boolean hasNextMedium() {
        // With 8 files and fileIndex 5, 6 < min(8, 6) is false, so the sixth item is the last one
        // and advanceOrCommit submits instead.
        return fileIndex + 1 < Math.min(fileUris.size(), MAX_MEDIA);
    }

    private void advanceToNextMedium() {
        fileIndex++;
        showMedium();
    }

    private void submitConfirmedMedia() {
        Intent intent = new Intent();
        // The extra name must match the key the receiving side reads; the list copy holds only
        // confirmed URIs, in confirmation order.
        intent.putParcelableArrayListExtra("ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity.files", new ArrayList<Parcelable>(confirmedUris));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showMedium() {
        imageView.loadUri(getCurrentFile(), getGlide());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public static MediaConfirmationFragment newInstance(final ArrayList<Parcelable> files) {
        final MediaConfirmationFragment fragment = new MediaConfirmationFragment();

        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_FILES, files);
        fragment.setArguments(arguments);

        return fragment;
    }
}
