package ch.beekeeper.sdk.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.ui.controllers.UploadController;

import java.io.File;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Retained, headless fragment that runs one avatar upload at a time and keeps its result until a
 * listening activity is attached.
 */
public class UploadFragment extends Fragment {

  public static final String FRAGMENT_TAG = "UploadFragment";

  private boolean uploadInProgress;
  private File lastFile;
  private Medium delayedMedium;
  private BeekeeperServiceException delayedError;
  private UploadController uploadController;

  public static class Builder implements FragmentBuilder<UploadFragment> {
    @Override
    public UploadFragment build() {
      return new UploadFragment();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ApplicationGraphUtils.inject(getContext(), this);

    // Retained so the upload and its stored result survive the activity being recreated.
    setRetainInstance(true);
    uploadController = new UploadController(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uploadController.destroy();
  }

  public void uploadAvatar(@NonNull File avatarFile) {
    prepareForUpload(avatarFile);
    handlePromise(uploadController.uploadAvatar(Uri.fromFile(avatarFile)));
  }

  public void uploadGroupAvatar(@NonNull File avatarFile) {
    prepareForUpload(avatarFile);
    handlePromise(uploadController.uploadGroupAvatar(Uri.fromFile(avatarFile)));
  }

  private void handlePromise(Promise<Medium, BeekeeperServiceException, Void> promise) {
    promise
      .done(new DoneCallback<Medium>() {
        @Override
        public void onDone(Medium medium) {
          // Handle the completion of the upload
          uploadInProgress = false;
          deliverSuccess(medium);
        }
      })
      .fail(new FailCallback<BeekeeperServiceException>() {
        @Override
        public void onFail(BeekeeperServiceException exception) {
          // Handle the failure of the upload
          uploadInProgress = false;
          deliverError(exception);
        }
      });
  }

  private void deliverSuccess(Medium medium) {
    // Success also needs isAdded(); the error path checks only the activity type.
    if (isAdded() && getActivity() instanceof UploadResponseListener) {
      // If we are attached to an activity, and that activity implements the correct listener
      // interface, then we immediately deliver the new avatar to the activity.
      UploadResponseListener listener = (UploadResponseListener) getActivity();
      listener.onUploadSuccess(medium);
      delayedMedium = null;
    } else {
      // Otherwise we keep the new avatar around until we are attached, for example when the
      // app is restored in the background and we survived while our parent was destroyed.
      delayedMedium = medium;
    }
  }

  private void deliverError(BeekeeperServiceException exception) {
    if (getActivity() instanceof UploadResponseListener) {
      // If we are attached to an activity, and that activity implements the correct listener
      // interface, then we immediately deliver the error to the activity.
      UploadResponseListener listener = (UploadResponseListener) getActivity();
      listener.onUploadFailure(exception);
      delayedError = null;
    } else {
      // Otherwise we keep the error exception around until we are attached.
      delayedError = exception;
    }
  }

  private void prepareForUpload(File file) {
    // Only one upload may run at a time; a second call throws before any state changes.
    if (uploadInProgress) {
      throw new RuntimeException("An upload is already in progress");
    }

    // Remove any results from previous uploads if any
    delayedMedium = null;
    delayedError = null;

    // Stored before the upload starts, so callers can show or retry the file after recreation.
    lastFile = file;
    uploadInProgress = true;
  }

  public boolean isUploadInProgress() {
    return uploadInProgress;
  }

  public File getLastFile() {
    return lastFile;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // We need to check if we have a new successful avatar stored. It's possible that we received
    // an avatar when we were not yet attached to our parent. A good example of that use-case
    // is when the user goes to the background while the avatar editor is still open.
    if (delayedMedium != null) {
      deliverSuccess(delayedMedium);
    }
    // Same for erroneous results.
    if (delayedError != null) {
      deliverError(delayedError);
    }
  }

  public interface UploadResponseListener {
    void onUploadFailure(Exception e);
    void onUploadSuccess(Medium medium);
  }

}
