/*
 * Steers the user to a newer app build, either through the Play Store listing or by downloading an
 * APK and offering to install it. startUpgrade acts at once, while handleUpgradeWithPrompt and
 * handleAnnouncement first check a shared rate limit kept in preferences: at most one prompt per
 * 24 hours, and none in debug builds. The ad hoc path reuses an APK already in the app's external
 * downloads folder; otherwise it enqueues a download whose completion broadcast opens the install
 * dialog. Non-dismissible flows finish the host activity when the user leaves them.
 */
package ch.beekeeper.sdk.ui.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Announcement;
import ch.beekeeper.sdk.core.model.Update;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

public class AppUpgradeHandler {

    private static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    /**
     * 86,400,000 ms, compared against the time stored by markPrompted.
     */
    private static final long UPDATE_POPUP_INTERVAL = 24L * 60L * 60L * 1000L; // 24 hours

    @Inject BeekeeperPreferences preferences;
    @Inject BeekeeperConfig config;
    private final Context context;
    /**
     * Cleared whenever the install dialog is shown, so the two handle*Upgrade paths show it for an
     * existing APK at most once per handler instance.
     */
    private boolean showInstallPopup = true;

    public AppUpgradeHandler(Context context) {
        // Fills preferences and config before any prompt check reads them.
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
    }

    public void startUpgrade(@Nullable final Update update, final boolean dismissible) {
        // A null update means the Play Store listing of this app's own package.
        if (update == null) {
            openPlayStore(context.getPackageName());
            if (!dismissible) {
                finish();
            }
            return;
        }
        else if (update.isPlayStoreUpdate()) {
            openPlayStore(update.getBundleId());
            if (!dismissible) {
                finish();
            }
            return;
        }
        else {
            handleAdHocUpgrade(update, dismissible);
        }

    }

    @Nullable
    public Intent handleAnnouncement(Announcement announcement) {
        // A non-dismissible announcement is always returned and still recorded as seen. A
        // dismissible one is returned only when it is unseen and the rate limit allows it.
        // Returning null means nothing should be shown.
        if (shouldPrompt(announcement.getId()) || !announcement.getDismissible()) {
            markPrompted(announcement.getId());
            return new AnnouncementActivity.IntentBuilder(context, announcement.getUrl())
                    .build();
        }
        return null;
    }

    public void handleUpgradeWithPrompt(@Nullable final Update update) {
        if (update == null) {
            handlePlayStoreUpgradeWithPrompt(context.getPackageName());
            return;
        }

        if (update.isPlayStoreUpdate()) {
            handlePlayStoreUpgradeWithPrompt(update.getBundleId());
        } else {
            handleAdHocUpgradeWithPrompt(update);
        }
    }

    private void handlePlayStoreUpgradeWithPrompt(final String appId) {
        // Rate-limited: no dialog appears within 24 hours of the last prompt or in debug builds.
        // The time is recorded as soon as the dialog is shown, whatever the user picks.
        if (shouldPrompt()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.app_update_title)
                    .setMessage(R.string.update_app_store_info)
                    .setPositiveButton(R.string.update_app_confirm_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openPlayStore(appId);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null);

            builder.show();
            markPrompted();
        }
    }

    private void openPlayStore(String appId) {
        try {
            // Tries the store app's market URI first and falls back to the web listing when no
            // activity handles it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    private void handleAdHocUpgradeWithPrompt(final Update update) {
        final File apkFile = getUpdateFile(update.getVersion());
        // An APK already downloaded for this version skips both the download prompt and the rate
        // limit and goes straight to the install dialog.
        if (apkFile != null && apkFile.exists()) {
            if (showInstallPopup) {
                showInstallPopup = false;
                showInstallUpdatePopup(apkFile, true);
            }
        } else if (shouldPrompt()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.app_update_title)
                    .setMessage(StringFormatter.format(context.getString(R.string.warning_update_body), update.getVersion()))
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Accepting the prompt downloads with dismissible set to true, so
                            // cancelling the later install dialog never finishes the activity.
                            upgrade(update, true);
                        }
                    })
                    .setNegativeButton(R.string.btn_no, null);

            builder.show();
            markPrompted();
        }

    }

    private void handleAdHocUpgrade(Update update, boolean dismissible) {
        final File apkFile = getUpdateFile(update.getVersion());
        if (apkFile != null && apkFile.exists()) {
            if (showInstallPopup) {
                showInstallPopup = false;
                showInstallUpdatePopup(apkFile, dismissible);
            }
        } else {
            upgrade(update, dismissible);
        }
    }

    /**
     * The download lands at the same path getUpdateFile gives for this version, which is how later
     * calls find it through apkFile.exists().
     */
    private void upgrade(final Update update, final boolean dismissible) {
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        final File apkFile = getUpdateFile(update.getVersion());
        if (apkFile == null) {
            return;
        }

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.getUrl()));
        request.setMimeType(MIME_TYPE_APK);
        request.setDestinationUri(Uri.fromFile(apkFile));
        final long downloadReference = dm.enqueue(request);

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver may also see completions of other downloads. Only the one whose id
                // matches this enqueue unregisters the receiver and shows the install dialog.
                long reference = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                if (downloadReference == reference) {
                    context.unregisterReceiver(this);
                    showInstallPopup = false;
                    showInstallUpdatePopup(apkFile, dismissible);
                }
            }
        };

        context.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void showInstallUpdatePopup(final File apkFile, final boolean dismissible) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.setTitle(R.string.app_update_title)
                .setPositiveButton(R.string.btn_install_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        installUpdate(apkFile);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!dismissible) {
                            finish();
                        }
                    }
                }).create();

        // Touches outside do not close the dialog. The cancel button finishes the activity when
        // dismissible is false.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void installUpdate(File apk) {
        final Intent i;
        // From Android N on, the package installer intent is used with read access granted on the
        // data URI. Older versions use a plain view intent in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.setDataAndType(FileUtils.fromFile(context, apk), MIME_TYPE_APK);
        // Below N only: when IntentUtils.canIntentBeHandled reports false for the URI from
        // FileUtils.fromFile, the intent falls back to a raw file URI.
        if (!IntentUtils.canIntentBeHandled(context, i) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            i.setDataAndType(Uri.fromFile(apk), MIME_TYPE_APK);
        }
        context.startActivity(i);
    }

    private boolean shouldPrompt(String announcementId) {
        return !preferences.wasAnnouncementSeen(announcementId) && shouldPrompt();
    }

    private boolean shouldPrompt() {
        // Example: with the last prompt at T, now = T + 86,400,001 ms gives true in a release
        // build, while T + 86,400,000 ms still gives false because the check is strictly greater.
        return System.currentTimeMillis() - preferences.getLastUpdatePopupTime() > UPDATE_POPUP_INTERVAL && !config.isDebug();
    }

    private void markPrompted(String announcementId) {
        // Records the announcement and also restarts the shared 24-hour window, so it delays
        // update prompts too.
        preferences.addAnnouncementSeen(announcementId);
        markPrompted();
    }

    private void markPrompted() {
        preferences.setLastUpdatePopupTime(System.currentTimeMillis());
    }

    @Nullable
    private File getUpdateFile(String version) {
        File apkFile = null;
        // Uses the app-specific external downloads folder, so the same version maps to the same
        // file on every call.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        try {
            apkFile = new File(downloadDir, getInstallationFileName(version));
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
        }

        return apkFile;
    }


    private String getInstallationFileName(String version) throws UnsupportedEncodingException {
        // Example: label My App and version 2.1 give My+App-2.1.apk, since URLEncoder turns spaces
        // into plus signs and leaves letters, digits, dots and hyphens unchanged.
        return URLEncoder.encode(getAppName(context) + "-" + version + ".apk", "UTF-8");
    }

    private CharSequence getAppName(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException ignore) {
            // Falls back to the package name so a file name can still be built when the label
            // cannot be read.
            return context.getPackageName();
        }
    }

    private void finish() {
        // Only an Activity context can be finished. With any other context, non-dismissible flows
        // leave the screen open.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

}
