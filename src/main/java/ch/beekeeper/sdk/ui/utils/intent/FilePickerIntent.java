/*
 * Builds a chooser intent for picking images or videos from documents or the camera, and reads the
 * picked files back from the activity result. The camera targets two fixed files in the external
 * cache. Builder.build deletes them before every chooser, and Parser treats their presence as
 * proof that the user took a photo or video. Parser.getFiles renames a found capture to a unique
 * name, which frees the fixed name for the next round; otherwise it takes the URIs from the result
 * intent and asks to keep read access to them. build must run before the matching parse for that
 * presence check to hold.
 */
package ch.beekeeper.sdk.ui.utils.intent;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.UUIDUtils;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.IntentUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilePickerIntent {

    private static final String MEDIA_TYPE_IMAGES = "image/*";
    private static final String MEDIA_TYPE_VIDEOS = "video/*";

    public static class Builder {

        private final Context context;

        /**
         * Defaults: camera offered, multiple selection allowed, images only, with the constructor
         * seeding the image type.
         */
        private boolean includeCamera = true;
        private boolean multiple = true;
        private CharSequence title = null;
        private Set<String> mediaTypes = new HashSet<>();

        public Builder(Context context) {
            this.context = context;
            mediaTypes.add(MEDIA_TYPE_IMAGES);
        }

        public Builder includeCamera(boolean includeCamera) {
            this.includeCamera = includeCamera;
            return this;
        }

        public Builder imagesAndVideos() {
            // Replaces the set rather than adding to it, so the picker then offers both images and
            // videos.
            mediaTypes.clear();
            mediaTypes.add(MEDIA_TYPE_IMAGES);
            mediaTypes.add(MEDIA_TYPE_VIDEOS);
            return this;
        }

        public Builder multiple(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public Builder title(int resId) {
            return title(context.getString(resId));
        }

        public Builder title(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Intent build() {
            Intent pickerIntent;
            // From KitKat on the document picker is used, and the persistable grant flag lets
            // Parser keep access to picked URIs through takePersistableUriPermission; older
            // versions use GET_CONTENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pickerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            pickerIntent.setType("*/*");
            String[] mimetypes = mediaTypes.toArray(new String[mediaTypes.size()]);
            pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The multiple-selection extra exists only from JELLY_BEAN_MR2, so older versions
                // get no such extra.
                pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            }

            pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            Intent chooserIntent = Intent.createChooser(pickerIntent, title);
            // Any capture left from an earlier chooser is removed, so Parser only finds a new one.
            new File(context.getExternalCacheDir(), CAMERA_IMAGE_FILE_NAME).delete();
            new File(context.getExternalCacheDir(), CAMERA_VIDEO_FILE_NAME).delete();
            // Camera apps are offered as extra entries in the chooser. Each one writes its capture
            // to the fixed cache file given as EXTRA_OUTPUT, through a URI from FileUtils.fromFile
            // that the camera intent is granted access to.
            if (includeCamera) {
                List<Intent> cameraIntents = new ArrayList<>();
                if (mediaTypes.contains(MEDIA_TYPE_IMAGES)) {
                    Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File camImageFile = new File(context.getExternalCacheDir(), CAMERA_IMAGE_FILE_NAME);
                    Uri uri = FileUtils.fromFile(context, camImageFile);
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cameraIntents.add(photoIntent);
                    IntentUtils.grantPermissionForUri(context, uri, photoIntent);
                }
                if (mediaTypes.contains(MEDIA_TYPE_VIDEOS)) {
                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    File camVideoFile = new File(context.getExternalCacheDir(), CAMERA_VIDEO_FILE_NAME);
                    Uri uri = FileUtils.fromFile(context, camVideoFile);
                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Video length is capped by the video_max_length integer resource.
                    videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, context.getResources().getInteger(R.integer.video_max_length));
                    cameraIntents.add(videoIntent);
                    IntentUtils.grantPermissionForUri(context, uri, videoIntent);
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Intent[cameraIntents.size()]));
            }
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return chooserIntent;
        }
    }

    public static class Parser {
        public boolean isFromCamera(Context context, @Nullable Intent data) {
            // The result intent is not consulted; an existing capture file is taken as a camera
            // result, which relies on build having deleted old captures.
            return getCamImageFile(context).exists() || getCamVideoFile(context).exists();
        }

        public List<Uri> getFiles(@Nullable Intent data, Context context) {
            List<Uri> result = new ArrayList<>();

            // The image capture is checked before the video, and a capture ends the method with a
            // one-element list, so picked documents are then ignored.
            File camImageFile = getCamImageFile(context);
            if (camImageFile.exists()) {
                // Renaming to a random name keeps this capture from being found again by a later
                // isFromCamera or getFiles and from being overwritten by the next capture. If the
                // rename fails, the method goes on to the next source.
                File newDestination = new File(context.getExternalCacheDir(), UUIDUtils.createUUID() + ".jpg");
                if (camImageFile.renameTo(newDestination)) {
                    result.add(Uri.fromFile(newDestination));
                    return result;
                }
            }

            File camVideoFile = getCamVideoFile(context);
            if (camVideoFile.exists()) {
                File newDestination = new File(context.getExternalCacheDir(), UUIDUtils.createUUID() + ".mp4");
                if (camVideoFile.renameTo(newDestination)) {
                    result.add(Uri.fromFile(newDestination));
                    return result;
                }
            }

            if (data != null) {
                ClipData clipData = null;
                // ClipData holds a multiple-selection result and is read only on JELLY_BEAN and
                // later; otherwise the single URI from getData is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clipData = data.getClipData();
                }

                // Only the read grant flag from the result is kept, so at most read access is
                // persisted.
                int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                if (clipData != null) { //multiple files
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        result.add(uri);
                        persistPermissions(uri, takeFlags, context);
                    }
                } else { // Single file
                    Uri uri = data.getData();
                    if (uri != null) {
                        result.add(uri);
                        persistPermissions(uri, takeFlags, context);
                    }
                }
            }

            return result;
        }

        private File getCamImageFile(Context context) {
            return new File(context.getExternalCacheDir(), CAMERA_IMAGE_FILE_NAME);
        }

        private File getCamVideoFile(Context context) {
            return new File(context.getExternalCacheDir(), CAMERA_VIDEO_FILE_NAME);
        }

        private void persistPermissions(Uri uri, int takeFlags, Context context) {
            // Persistable permissions exist from KitKat on. A URI that was not granted as
            // persistable makes the resolver throw; the exception is logged to Crashlytics, and
            // the other files are still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    resolver.takePersistableUriPermission(uri, takeFlags);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Shared by Builder for the capture targets and by Parser for detecting and renaming captures.
     */
    private static final String CAMERA_IMAGE_FILE_NAME = "cam-capture.jpg";
    private static final String CAMERA_VIDEO_FILE_NAME = "cam-capture.mp4";
}
