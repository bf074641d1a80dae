// Stands in for net.gotev.uploadservice.MultipartUploadRequest of net.gotev:uploadservice 3.0.x
// (Maven Central serves only 3.3): a multipart/form-data POST of form fields and one or more files
// (file paths or content:// URIs), sent in the background by startUpload.
package net.gotev.uploadservice;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploadRequest {

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> parameters = new ArrayList<>();
    private final List<UploadTask.FilePart> files = new ArrayList<>();
    private boolean utf8Charset;
    private UploadNotificationConfig notificationConfig;
    private int maxRetries;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    /**
     * Sends the form fields as text/plain in UTF-8.
     */
    public MultipartUploadRequest setUtf8Charset() {
        utf8Charset = true;
        return this;
    }

    /**
     * @param path an absolute file path or a content:// URI
     * @throws FileNotFoundException when the path names no existing file
     */
    public MultipartUploadRequest addFileToUpload(String path, String parameterName, String fileName, String contentType) throws FileNotFoundException {
        if (!path.startsWith("content://") && !new File(path).exists()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        files.add(new UploadTask.FilePart(path.startsWith("content://") ? Uri.parse(path) : null, path, parameterName, fileName, contentType));
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
        return this;
    }

    /**
     * How often a failed connection is tried again before the upload counts as failed.
     */
    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * Starts the upload on a background thread; its progress and result come as status broadcasts.
     *
     * @return the upload id
     */
    public String startUpload() {
        UploadService.start(new UploadTask(context, uploadId, serverUrl, parameters, files, utf8Charset, notificationConfig, maxRetries));
        return uploadId;
    }
}
