// Part of the stand-in for net.gotev:uploadservice 3.0.x (see UploadService): sends one multipart
// upload with OkHttp, retrying a failed connection, and reports its progress and result through
// status broadcasts and a progress notification.
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Source;

class UploadTask implements Runnable {

    private static final String NOTIFICATION_CHANNEL_ID = "uploads";
    private static final MediaType TEXT_UTF_8 = MediaType.parse("text/plain; charset=utf-8");

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> parameters;
    private final List<FilePart> files;
    private final boolean utf8Charset;
    private final UploadNotificationConfig notificationConfig;
    private final int maxRetries;

    private volatile boolean cancelled;
    private volatile Call call;
    private long uploadedBytes;
    private long totalBytes;
    private int lastPercent = -1;

    UploadTask(Context context, String uploadId, String serverUrl, List<String[]> parameters, List<FilePart> files,
               boolean utf8Charset, UploadNotificationConfig notificationConfig, int maxRetries) {
        this.context = context;
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
        this.parameters = parameters;
        this.files = files;
        this.utf8Charset = utf8Charset;
        this.notificationConfig = notificationConfig;
        this.maxRetries = maxRetries;
    }

    String getUploadId() {
        return uploadId;
    }

    void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        try {
            showProgressNotification();
            int attempt = 0;
            while (true) {
                try {
                    upload();
                    return;
                } catch (IOException e) {
                    if (cancelled) {
                        finish(UploadServiceBroadcastReceiver.STATUS_CANCELLED, null, null);
                        return;
                    }
                    // Each retry starts at once, without the growing wait between attempts that
                    // the library's uploads use.
                    if (attempt++ >= maxRetries) {
                        finish(UploadServiceBroadcastReceiver.STATUS_ERROR, null, e);
                        return;
                    }
                }
            }
        } finally {
            UploadService.finished(this);
        }
    }

    private void upload() throws IOException {
        uploadedBytes = 0;
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] parameter : parameters) {
            if (utf8Charset) {
                multipart.addFormDataPart(parameter[0], null, RequestBody.create(TEXT_UTF_8, parameter[1]));
            } else {
                multipart.addFormDataPart(parameter[0], parameter[1]);
            }
        }
        for (FilePart file : files) {
            multipart.addFormDataPart(file.parameterName, file.fileName, file.toRequestBody(context));
        }
        RequestBody body = new ProgressBody(multipart.build());
        totalBytes = body.contentLength();

        call = UploadService.HTTP_STACK.newCall(new Request.Builder().url(serverUrl).post(body).build());
        if (cancelled) {
            throw new IOException("Upload " + uploadId + " cancelled");
        }
        Response response = call.execute();
        // bytes() reads the whole answer and closes it.
        ServerResponse serverResponse = new ServerResponse(response.code(), response.body().bytes());
        if (response.isSuccessful()) {
            finish(UploadServiceBroadcastReceiver.STATUS_COMPLETED, serverResponse, null);
        } else {
            finish(UploadServiceBroadcastReceiver.STATUS_ERROR, null,
                    new IOException("Upload " + uploadId + ": server responded with HTTP " + response.code()
                            + ": " + serverResponse.getBodyAsString()));
        }
    }

    private void onBytesWritten(long byteCount) {
        uploadedBytes += byteCount;
        UploadInfo uploadInfo = getUploadInfo();
        int percent = uploadInfo.getProgressPercent();
        if (percent != lastPercent) {
            lastPercent = percent;
            broadcast(UploadServiceBroadcastReceiver.STATUS_IN_PROGRESS, uploadInfo, null, null);
            showProgressNotification();
        }
    }

    private UploadInfo getUploadInfo() {
        return new UploadInfo(uploadId, uploadedBytes, totalBytes);
    }

    private void finish(int status, ServerResponse serverResponse, Exception exception) {
        updateFinalNotification(status);
        broadcast(status, getUploadInfo(), serverResponse, exception);
    }

    private void broadcast(int status, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        Intent intent = new Intent(UploadService.getActionBroadcast());
        // Addressed to the app itself, so receivers declared in its manifest get it.
        intent.setPackage(context.getPackageName());
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_STATUS, status);
        intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_UPLOAD_INFO, uploadInfo);
        if (serverResponse != null) {
            intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_SERVER_RESPONSE, serverResponse);
        }
        if (exception != null) {
            intent.putExtra(UploadServiceBroadcastReceiver.EXTRA_EXCEPTION, exception);
        }
        context.sendBroadcast(intent);
    }

    private void showProgressNotification() {
        if (notificationConfig == null) {
            return;
        }
        NotificationCompat.Builder builder = createNotification(android.R.drawable.stat_sys_upload)
                .setOngoing(true)
                .setProgress(100, Math.max(lastPercent, 0), totalBytes <= 0);
        getNotificationManager().notify(getNotificationId(), builder.build());
    }

    private void updateFinalNotification(int status) {
        if (notificationConfig == null) {
            return;
        }
        boolean autoClear = status == UploadServiceBroadcastReceiver.STATUS_COMPLETED ? notificationConfig.autoClearOnSuccess
                : status == UploadServiceBroadcastReceiver.STATUS_CANCELLED ? notificationConfig.autoClearOnCancel
                : notificationConfig.autoClearOnError;
        if (autoClear) {
            getNotificationManager().cancel(getNotificationId());
        } else {
            int icon = status == UploadServiceBroadcastReceiver.STATUS_COMPLETED
                    ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_notify_error;
            getNotificationManager().notify(getNotificationId(), createNotification(icon).setAutoCancel(true).build());
        }
    }

    private NotificationCompat.Builder createNotification(int icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager().createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Uploads", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(notificationConfig.title);
        if (notificationConfig.clickIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, getNotificationId(), notificationConfig.clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int getNotificationId() {
        return uploadId.hashCode();
    }

    /**
     * The multipart body, counting the bytes as they are written to the connection.
     */
    private class ProgressBody extends RequestBody {

        private final RequestBody delegate;

        ProgressBody(RequestBody delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (cancelled) {
                        throw new IOException("Upload " + uploadId + " cancelled");
                    }
                    super.write(source, byteCount);
                    onBytesWritten(byteCount);
                }
            });
            delegate.writeTo(countingSink);
            countingSink.flush();
        }
    }

    /**
     * A file to send: a file path, or a content URI read through the content resolver.
     */
    static class FilePart {

        private final Uri contentUri;
        private final String path;
        final String parameterName;
        final String fileName;
        private final String contentType;

        FilePart(Uri contentUri, String path, String parameterName, String fileName, String contentType) {
            this.contentUri = contentUri;
            this.path = path;
            this.parameterName = parameterName;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        RequestBody toRequestBody(final Context context) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(contentType);
                }

                @Override
                public long contentLength() throws IOException {
                    if (contentUri == null) {
                        return new File(path).length();
                    }
                    AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(contentUri, "r");
                    try {
                        return descriptor.getLength();
                    } finally {
                        descriptor.close();
                    }
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    InputStream input = contentUri == null
                            ? new FileInputStream(path) : context.getContentResolver().openInputStream(contentUri);
                    Source source = Okio.source(input);
                    try {
                        sink.writeAll(source);
                    } finally {
                        source.close();
                    }
                }
            };
        }
    }
}
