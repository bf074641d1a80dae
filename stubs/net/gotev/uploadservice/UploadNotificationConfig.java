// Stands in for net.gotev.uploadservice.UploadNotificationConfig of net.gotev:uploadservice 3.0.x
// (Maven Central serves only 3.3, whose setTitle and setClickIntent differ): how the progress
// notification of an upload looks and when it is removed.
package net.gotev.uploadservice;

import android.content.Intent;

public class UploadNotificationConfig {

    String title = "";
    Intent clickIntent;
    boolean autoClearOnSuccess;
    boolean autoClearOnError;
    boolean autoClearOnCancel;

    public UploadNotificationConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The activity intent started when the notification is tapped; null for none.
     */
    public UploadNotificationConfig setClickIntent(Intent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    public UploadNotificationConfig setAutoClearOnSuccess(boolean autoClearOnSuccess) {
        this.autoClearOnSuccess = autoClearOnSuccess;
        return this;
    }

    public UploadNotificationConfig setAutoClearOnError(boolean autoClearOnError) {
        this.autoClearOnError = autoClearOnError;
        return this;
    }

    public UploadNotificationConfig setAutoClearOnCancel(boolean autoClearOnCancel) {
        this.autoClearOnCancel = autoClearOnCancel;
        return this;
    }
}
