/*
 * Helpers for content and file URIs. MIME lookup asks the ContentResolver first and falls back to
 * the file extension, and the type checks are built on it. Content is copied or measured through
 * the resolver's input stream. Temp files go in the cache directory and get FileProvider URIs.
 */
package ch.beekeeper.sdk.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final String TYPE_M3U8       = "application/x-mpegURL";
    public static final String TYPE_IMAGE      = "image/";
    public static final String TYPE_GIF        = "image/gif";
    public static final String TYPE_JPEG       = "image/jpeg";
    public static final String TYPE_VIDEO      = "video/";
    public static final String TYPE_TEXT       = "text/plain";

    public static boolean is(Uri uri, String type, ContentResolver cr) {
        // An unknown type becomes "", which starts with none of the non-empty TYPE_ constants, so
        // these checks return false instead of failing.
        return getMimeType(uri, cr, "").startsWith(type);
    }

    public static boolean isImage(Uri uri, ContentResolver cr) {
        return is(uri, TYPE_IMAGE, cr);
    }

    public static boolean isGifImage(Uri uri, ContentResolver cr) {
        return is(uri, TYPE_GIF, cr);
    }

    /**
     * These String overloads take a type that is already known, and it must not be null.
     */
    public static boolean isImage(String type) {
        return type.startsWith(TYPE_IMAGE);
    }

    public static boolean isVideo(String type) {
        // An HLS playlist has an application/ type, so TYPE_M3U8 is matched exactly, alongside the
        // video/ prefix.
        return type.startsWith(TYPE_VIDEO) || TYPE_M3U8.equals(type);
    }

    public static boolean isVideo(Uri uri, ContentResolver cr) {
        return is(uri, TYPE_VIDEO, cr);
    }

    @Nullable
    public static String getMimeType(Uri uri, ContentResolver cr) {
        String type = cr.getType(uri);
        if (type == null) {
            // Falls back to the extension in the URI string; a URI ending in clip.mp4 gives mp4,
            // and the platform's extension map then gives video/mp4.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        return type;
    }

    @NonNull
    public static String getMimeType(Uri uri, ContentResolver cr, String defaultValue) {
        String mimeType = getMimeType(uri, cr);
        if (mimeType == null) {
            mimeType = defaultValue;
        }
        return mimeType;
    }

    public static File createTempFile(Context context, String prefix) throws IOException {
        File tempDirectory = context.getCacheDir();
        // An empty suffix, unlike null, gives a name with no extension. The file is created in the
        // app cache directory and is not deleted here.
        return File.createTempFile(prefix, "", tempDirectory);
    }

    /**
     * Copy content from <code>srcFile</code> to <code>destFile</code>
     * @param srcFile   content uri
     * @param destFile path to destination
     * @throws IOException if the content can't be opened, read or written
     */
    public static void copyToFile(Context context, Uri srcFile, File destFile) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(srcFile);

            // openInputStream can return null, so that case is raised as an IOException and
            // callers see a single failure type.
            if (inputStream == null)
                throw new IOException("Unable to obtain input stream from content uri");

            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // Flushing here lets buffered write errors throw, before the finally block, where
            // close errors are ignored.
            outputStream.flush();

        } finally {
            // Close streams
            try {
                // Closing errors are swallowed so they cannot mask an exception from the copy; the
                // output was already flushed above.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException ignored) { }
        }
    }

    /**
     * Get size of file
     * @param uri       content uri
     * @return size of file in bytes
     * @throws IOException if can't get file size
     */
    public static int getSize(Context context, Uri uri) throws IOException {
        // The stream is read to its end to count its bytes; sizes over 2 GB cannot fit in an int.
        InputStream inputStream = null;
        int fileSize;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            inputStream = contentResolver.openInputStream(uri);

            if (inputStream == null)
                throw new IOException();

            byte[] buffer = new byte[8192];
            int bytesRead;
            fileSize = 0;
            // Counts every byte the stream yields: reads of 8192 and 100 bytes give 8292.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileSize += bytesRead;
            }
        } finally {
            // Unlike copyToFile, a failure on close here reaches the caller.
            if (inputStream != null) inputStream.close();
        }
        return fileSize;
    }

    public static Uri fromFile(Context context, File file) {
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared by the app whose paths cover the file.
        String authority = context.getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, authority, file);
    }

}
