/*
 * Screen tests that drive the app from the signed-in home screen into a post, a chat, the image
 * gallery and the video player by tapping real views, then check the activities, intents and
 * dialogs that result. seed() extends the base seed JSON with a post and a message that carry
 * media, links and files, and with the server's stored content; which entries it adds depends on
 * the running test's name. For files, a tap enqueues a request with the download manager's shadow.
 * startDownloadService() then runs the service the view asked for, and deviceCompletesDownload()
 * fetches the URL over HTTP, writes the destination, sets the status and broadcasts completion,
 * after which the app opens or shares the file. Every service these tests start is destroyed after
 * the test.
 */
package ch.beekeeper.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import ch.beekeeper.sdk.core.model.FileDownload;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.FileView;
import ch.beekeeper.sdk.ui.customviews.LinkView;
import ch.beekeeper.sdk.ui.customviews.MediumView;
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment;
import ch.beekeeper.sdk.ui.fragments.ImageFragment;
import ch.beekeeper.sdk.ui.services.FileDownloadService;
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils;
import ch.beekeeper.testing.AppTestBase;
import ch.beekeeper.testing.ShadowDeviceDownloadManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Media and files through the screens: a post's photos and video open in the gallery
 * and the video player, link previews open their page, and a file attached to a post or a chat
 * message is downloaded from the stand-in server and opened or shared; old downloads go when the
 * home screen starts. The download manager and the apps that open or share a file or open a web
 * page are the device's part: the test plays the download manager, and sees the intents sent to
 * the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAndFilesScreenTest extends AppTestBase {

    /**
     * Every seeded file URL is this prefix plus a path, built by medium() and version(), so the
     * URLs in posts and messages match the paths the server's media entries are served under, e.g.
     * FILES + "f601/agenda.txt".
     */
    private static final String FILES = "http://" + DOMAIN + "/uploads/";
    private static final String AGENDA_URL = FILES + "f601/agenda.txt";
    /**
     * Used both as the stored agenda content and, through its length, as the seeded size; the
     * download test compares the written file's bytes against it.
     */
    private static final String AGENDA_TEXT = "Agenda: 1. Welcome 2. Barbecue";
    private static final String MINUTES_URL = FILES + "f602/minutes.pdf";
    /**
     * The video's main URL; the player is expected to start with it and, after one playback error,
     * move on to VIDEO_480_URL, the medium's only version.
     */
    private static final String VIDEO_URL = FILES + "f503/party.mp4";
    private static final String VIDEO_480_URL = FILES + "f503/party-480.mp4";
    private static final String LINK_URL = "https://www.example.org/venue";
    /**
     * seed() reads the running method's name from this rule to decide what the server stores, so
     * the rule must already hold the name when seed() runs.
     */
    @Rule
    public TestName testName = new TestName();

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    /**
     * The example seed plus bob's post 41 in General with two photos, a video, a link and two
     * files, and his message 213 to anna with a photo, the agenda and the link. The minutes file
     * was never stored on the server, so its download fails, except in the old-downloads test.
     * The test without sharing has the tenant's share buttons off.
     */
    @Override
    protected String seed() throws IOException {
        // Parses the base seed so the post, message and media below can be added to its existing
        // "posts" and "messages" arrays.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        // The first photo carries two versions, the original and a smaller one, so the gallery has
        // a choice of sizes.
        JsonObject beach = medium(501, "f501/beach.png", "image/png", 1200, 800,
                "'versions': [" + version("f501/beach.png", "original", "image/png", 1200, 800) + ","
                        + version("f501/beach-300.png", "small", "image/png", 300, 200) + "]");
        JsonObject band = medium(502, "f502/band.png", "image/png", 1200, 800,
                "'versions': [" + version("f502/band.png", "original", "image/png", 1200, 800) + "]");
        // The video lists a single 480p version and a thumbnail whose URL points at medium 504,
        // which is why 504 is also stored on the server below.
        JsonObject video = medium(503, "f503/party.mp4", "video/mp4", 854, 480,
                "'versions': [" + version("f503/party-480.mp4", "480p", "video/mp4", 854, 480) + "],"
                        + "'thumbnails': [" + version("f504/party.png", "thumbnail", "image/png", 854, 480) + "]");
        // The thumbnail exists only as a stored medium; it is never attached to the post or the
        // message.
        JsonObject thumbnail = medium(504, "f504/party.png", "image/png", 854, 480, "'versions': []");
        // The size is the content's length: "Agenda: 1. Welcome 2. Barbecue" is 30 ASCII
        // characters, so 30 bytes.
        JsonObject agenda = json("{'id': 601, 'url': '" + AGENDA_URL + "', 'name': 'agenda.txt', 'size': " + AGENDA_TEXT.length() + "}");
        // The minutes file is seeded on the post with a size, but the server only stores its
        // content in the oldDownloads test, so elsewhere its download gets an unsuccessful
        // response.
        JsonObject minutes = json("{'id': 602, 'url': '" + MINUTES_URL + "', 'name': 'minutes.pdf', 'size': 2048}");
        // The title has spaces around it; the chat test expects "Party venue", so the link preview
        // shows it trimmed.
        JsonObject link = json("{'url': '" + LINK_URL + "', 'title': ' Party venue ', 'description': 'Map and directions'}");

        // Post 41 goes to stream 1. openPostFromFeed() finds its feed row by the title "Summer
        // party" and waits for its two files.
        JsonObject post = json("{'id': 41, 'streamid': 1, 'name': 'bob', 'title': 'Summer party', 'text': 'Photos, the video and the agenda',"
                + " 'created': '2017-03-04T09:00:00', 'labels': [], 'status': 'published', '_subscribers': ['bob']}");
        // The order of the media sets the gallery positions: beach 0, band 1, video 2, which the
        // gallery test relies on when it taps card 1 and pages to 2.
        post.add("media", array(beach, band, video));
        post.add("links", array(link));
        post.add("files", array(agenda, minutes));
        seed.getAsJsonArray("posts").add(post);

        // The message's text "The agenda" is what waitForMessage() searches the chat for to find
        // this bubble.
        JsonObject message = json("{'id': 213, 'conversation_id': 21, 'name': 'bob', 'text': 'The agenda', 'created': '2017-03-02T12:05:00'}");
        message.add("photos", array(beach));
        message.add("files", array(agenda));
        message.add("links", array(link));
        seed.getAsJsonArray("messages").add(message);

        // What the server stores for the uploaded files, with their content.
        JsonArray media = new JsonArray();
        // Each stored entry is a copy made before its content property is added, so beach and band
        // keep no server-only properties.
        for (JsonObject stored : new JsonObject[]{beach, band, thumbnail}) {
            stored = json(stored.toString());
            stored.addProperty("_content_base64", PNG);
            media.add(stored);
        }
        // The stored video's content is only text; the tests check the URI the player is given,
        // never playback.
        JsonObject storedVideo = json(video.toString());
        storedVideo.addProperty("_content", "not really a video");
        media.add(storedVideo);
        // Stored as text/plain, which the server sends back as the response's content type, and
        // that type ends up on the open and share intents.
        JsonObject storedAgenda = medium(601, "f601/agenda.txt", "text/plain", 0, 0, "'name': 'agenda.txt'");
        storedAgenda.addProperty("_content", AGENDA_TEXT);
        media.add(storedAgenda);
        // startsWith matches only the oldDownloads test, where both files must download
        // successfully so that both can later be aged or kept.
        if (testName.getMethodName().startsWith("oldDownloads")) {
            JsonObject storedMinutes = medium(602, "f602/minutes.pdf", "application/pdf", 0, 0, "'name': 'minutes.pdf'");
            storedMinutes.addProperty("_content", "Minutes");
            media.add(storedMinutes);
        }
        seed.add("media", media);
        // The noShare test turns off the tenant's share buttons; this expects the base seed to
        // have config.feature_flags.
        if (testName.getMethodName().startsWith("noShare")) {
            seed.getAsJsonObject("config").getAsJsonObject("feature_flags").addProperty("share_buttons", false);
        }
        return seed.toString();
    }

    /**
     * Builds a medium in the single-quoted JSON form. more is spliced in raw after usage_type, so
     * it must be one or more complete members with no trailing comma.
     */
    private static JsonObject medium(int id, String path, String type, int width, int height, String more) {
        return json("{'id': " + id + ", 'url': '" + FILES + path + "', 'media_type': '" + type + "', 'width': " + width
                + ", 'height': " + height + ", 'status': 'ready', 'usage_type': 'attachment_image', " + more + "}");
    }

    /**
     * Returns text rather than an object because it is spliced into the more fragment of medium().
     */
    private static String version(String path, String name, String type, int width, int height) {
        return "{'url': '" + FILES + path + "', 'name': '" + name + "', 'media_type': '" + type + "', 'width': " + width
                + ", 'height': " + height + "}";
    }

    /**
     * Swaps every single quote for a double quote before parsing, so values here must not contain
     * an apostrophe; for example, 'name': 'x' becomes "name": "x".
     */
    private static JsonObject json(String singleQuoted) {
        return new JsonParser().parse(singleQuoted.replace('\'', '"')).getAsJsonObject();
    }

    /**
     * Each element is a reparsed copy, so one object such as beach can sit in both the post and
     * the message without the two arrays sharing a JsonObject.
     */
    private static JsonArray array(JsonObject... objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(json(object.toString()));
        }
        return array;
    }

    // ---- photos and video ----

    /**
     * A tap on the post's second photo opens the gallery there; a tap on a photo hides the
     * toolbar and another shows it again; the video's page plays the video in the video screen.
     */
    @Test
    public void postPhotosOpenInTheGalleryAndTheVideoPlays() {
        // Opens post 41 and returns once its two files are shown.
        StreamPostActivity postScreen = openPostFromFeed();

        // The photos container's first child holds one card per medium, including the video, so
        // three in all.
        ViewGroup cards = (ViewGroup) ((ViewGroup) postScreen.findViewById(R.id.beekeeper_stream_post_photos)).getChildAt(0);
        assertEquals(3, cards.getChildCount());
        cards.getChildAt(1).performClick();
        ImagesActivity gallery = startNext(postScreen, ImagesActivity.class);

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.images_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The gallery opens at the tapped card's index, 1.
        assertEquals(1, pager.getCurrentItem());
        ImageFragment photo = page(gallery, pager, 1);
        // Photo pages hide the play overlay; only the video's page shows it, as checked at
        // position 2.
        assertEquals(View.GONE, photo.getView().findViewById(R.id.play_button_overlay).getVisibility());
        // The progress bar goes once the page has its image, and only then are the toolbar taps
        // tried.
        waitForVisibility(photo.getView().findViewById(R.id.beekeeper_image_progress), View.GONE);
        View image = photo.getView().findViewById(R.id.beekeeper_image_view);
        image.performClick();
        // Each tap on the image toggles the toolbar, so one tap hides it and the next brings it
        // back.
        waitForVisibility(gallery.getToolbar(), View.GONE);
        image.performClick();
        waitForVisibility(gallery.getToolbar(), View.VISIBLE);

        // Jumps without smooth scrolling; idle() lets the pager create the page so page() can find
        // its fragment by tag.
        pager.setCurrentItem(2, false);
        idle();
        ImageFragment videoPage = page(gallery, pager, 2);
        assertEquals(View.VISIBLE, videoPage.getView().findViewById(R.id.play_button_overlay).getVisibility());
        videoPage.getView().findViewById(R.id.beekeeper_image_view).performClick();
        VideoActivity player = startNext(gallery, VideoActivity.class);

        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        // The player is given the medium's main URL first, not its 480p version.
        assertEquals(VIDEO_URL, shadowOf(videoView).getVideoURIString());
    }

    /**
     * A video that fails to play is tried from its other versions in turn; when none is left an
     * error dialog shows, and closing it closes the player. A network failure ends at once.
     */
    @Test
    public void videoTriesItsOtherVersionsThenReportsTheError() {
        openHomeSignedIn();
        // The player is started directly with a medium built in code that has a single extra
        // version, so the order of attempts is fixed.
        Medium video = new Medium(503, VIDEO_URL, 854, 480);
        RealmList<MediumVersion> versions = new RealmList<>();
        versions.add(new MediumVersion(VIDEO_480_URL, "480p", 480, 854));
        video.setVersions(versions);
        video.setMediaType("video/mp4");

        VideoActivity player = start(VideoActivity.class, new VideoActivity.IntentBuilder(app(), video).build());
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The error listener is called with a null player; an unknown error makes the player
        // switch to the next version.
        videoView.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(VIDEO_480_URL, videoView.getVideoURIString());
        // A second error with no version left shows the error dialog instead of switching again.
        videoView.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.error_cannot_play_video), text(error.findViewById(android.R.id.message), 0));
        error.dismiss();
        idle();
        // Dismissing the error dialog finishes the player.
        assertTrue(player.isFinishing());

        VideoActivity broken = start(VideoActivity.class, new VideoActivity.IntentBuilder(app(), video).build());
        ShadowVideoView brokenView = shadowOf((VideoView) broken.findViewById(R.id.video_view));
        // A server-died error is reported at once: the URI stays on the main URL and no version is
        // tried.
        brokenView.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(VIDEO_URL, brokenView.getVideoURIString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * In a chat, the message's photo opens the gallery, and its link preview shows the page's
     * title and description and opens the page in the browser.
     */
    @Test
    public void chatPhotoOpensTheGalleryAndLinkPreviewOpensThePage() {
        ConversationActivity chat = openChatWithBob();
        View bubble = waitForMessage(chat, "The agenda");

        // The bubble's first MediumView is the message's only photo; its image view takes the tap.
        find(bubble, MediumView.class).findViewById(R.id.beekeeper_photoview_imageview).performClick();
        ImagesActivity gallery = startNext(chat, ImagesActivity.class);
        // The gallery holds only the message's photos, so one page.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.images_pager)).getAdapter().getCount());

        LinkView link = find(bubble, LinkView.class);
        assertEquals("Party venue", text(link, R.id.beekeeper_linkview_title));
        assertEquals("Map and directions", text(link, R.id.beekeeper_linkview_description));
        assertEquals(LINK_URL, text(link, R.id.beekeeper_linkview_url));
        // A tap on the preview starts a view intent for the page's URL from the chat screen.
        link.performClick();
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(LINK_URL), browser.getData());
    }

    // ---- files ----

    /**
     * A tap on the chat's file downloads it from the server with a spinner showing; once the
     * download manager is done the file is opened in another app; a later tap opens it again
     * without downloading, and once the device has lost the download, downloads it again.
     */
    @Test
    public void chatFileDownloadsAndOpens() throws IOException {
        ConversationActivity chat = openChatWithBob();
        FileView file = find(waitForMessage(chat, "The agenda"), FileView.class);
        // With id 0, text() reads the file view's first text view, which shows the file name.
        assertEquals("agenda.txt", text(file, 0));

        file.performClick();
        // The tap enqueues a request whose URI is the file's URL.
        DownloadManager.Request request = ShadowDeviceDownloadManager.lastEnqueued();
        assertEquals(Uri.parse(AGENDA_URL), shadowRequest(request).getUri());
        // The spinner is checked after the service runs and before the device completes the
        // download, so it shows while the download is pending.
        startDownloadService();
        assertEquals(View.VISIBLE, find(file, ProgressBar.class).getVisibility());

        // Writes the server's content to the request's destination and broadcasts completion; the
        // app reacts by opening the file.
        deviceCompletesDownload(request);

        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The file is handed over through a content URI, not a file path.
        assertEquals("content", open.getData().getScheme());
        assertEquals("ch.beekeeper.cellpack.provider", open.getData().getAuthority());
        assertEquals(AGENDA_TEXT, new String(Files.readAllBytes(new File(shadowRequest(request).getDestination().getPath()).toPath()), "UTF-8"));
        assertEquals(View.GONE, find(file, ProgressBar.class).getVisibility());
        assertEquals(FileDownload.STATE_FINISHED, downloadState(AGENDA_URL));

        // A second tap enqueues nothing new, since the last request is still the first one, and
        // opens the finished download straight away.
        file.performClick();
        assertEquals(request, ShadowDeviceDownloadManager.lastEnqueued());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());

        // Removing the entry from the download manager makes the next tap open nothing and enqueue
        // a new request, with the record back in the downloading state.
        downloadManager().remove(shadowRequest(request).getId());
        file.performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(Uri.parse(AGENDA_URL), shadowRequest(ShadowDeviceDownloadManager.lastEnqueued()).getUri());
        assertEquals(FileDownload.STATE_DOWNLOADING, downloadState(AGENDA_URL));
    }

    /**
     * A file the server doesn't have: its download fails, nothing is opened, the spinner goes,
     * and a new tap downloads it again, dropping the failed download.
     */
    @Test
    public void fileWhoseDownloadFailsIsNotOpenedAndCanBeTriedAgain() throws IOException {
        StreamPostActivity postScreen = openPostFromFeed();
        ViewGroup files = (ViewGroup) postScreen.findViewById(R.id.beekeeper_stream_post_file_list);
        // The file list keeps the seed's order, agenda then minutes, so the minutes file is child
        // 1.
        FileView minutes = (FileView) files.getChildAt(1);
        assertEquals("minutes.pdf", text(minutes, 0));

        // The server has no minutes content, so the response is unsuccessful and the request is
        // marked STATUS_FAILED before completion is broadcast.
        DownloadManager.Request request = tapAndDownload(minutes);

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, find(minutes, ProgressBar.class).getVisibility());
        assertEquals(FileDownload.STATE_FAILED, downloadState(MINUTES_URL));

        minutes.performClick();
        DownloadManager.Request again = ShadowDeviceDownloadManager.lastEnqueued();
        assertEquals(Uri.parse(MINUTES_URL), shadowRequest(again).getUri());
        // The retry removes the failed request from the download manager as it enqueues the new
        // one.
        assertNull(shadowOf(downloadManager()).getRequest(shadowRequest(request).getId()));
        assertEquals(View.VISIBLE, find(minutes, ProgressBar.class).getVisibility());
    }

    /**
     * The chat file's share button downloads the file like a tap, then hands it to the
     * share chooser instead of opening it.
     */
    @Test
    public void chatFileIsSharedFromItsShareButton() throws IOException {
        ConversationActivity chat = openChatWithBob();
        FileView file = find(waitForMessage(chat, "The agenda"), FileView.class);
        // The file view's ImageView is its share button; tapping it downloads the file the same
        // way a tap on the view does.
        DownloadManager.Request request = tapAndDownload(find(file, ImageView.class));
        assertEquals(Uri.parse(AGENDA_URL), shadowRequest(request).getUri());

        // A share wraps an ACTION_SEND intent with the file's type and content URI in a chooser
        // instead of an ACTION_VIEW.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** With the tenant's share buttons off, a file offers no share button. */
    @Test
    public void noShareButtonWhereSharingIsOff() {
        ConversationActivity chat = openChatWithBob();
        FileView file = find(waitForMessage(chat, "The agenda"), FileView.class);
        // With the flag off, the share button is GONE.
        assertEquals(View.GONE, find(file, ImageView.class).getVisibility());
    }

    /**
     * A download that finished longer ago than the limit is gone once the home screen started
     * again, its record and the download manager's entry, so a tap downloads it again; so is an
     * old file. A newer download and file stay.
     */
    @Test
    public void oldDownloadsAreRemovedWhenTheHomeScreenStarts() throws IOException {
        StreamPostActivity postScreen = openPostFromFeed();
        ViewGroup files = (ViewGroup) postScreen.findViewById(R.id.beekeeper_stream_post_file_list);
        // Both downloads succeed here because this test's seed stores the minutes file too. The
        // ids are final because the Condition below reads them.
        final long oldDownload = shadowRequest(tapAndDownload(files.getChildAt(0))).getId();
        long recentDownload = shadowRequest(tapAndDownload(files.getChildAt(1))).getId();
        // Backdates only the agenda's download; three days is taken to be past the cleanup limit,
        // while the minutes download keeps the current time set when it completed.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        ShadowDeviceDownloadManager.lastModified.put(oldDownload, threeDaysAgo);

        // The cleanup also covers loose files in the app's external downloads directory; only
        // old.txt is backdated.
        File downloads = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File old = new File(downloads, "old.txt");
        File recent = new File(downloads, "recent.txt");
        Files.write(old.toPath(), AGENDA_TEXT.getBytes("UTF-8"));
        Files.write(recent.toPath(), AGENDA_TEXT.getBytes("UTF-8"));
        old.setLastModified(threeDaysAgo);

        // The home screen starts again and the cleanup runs in the background, so the test polls
        // until the old file and the old request are both gone.
        launch();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !old.exists() && shadowOf(downloadManager()).getRequest(oldDownload) == null;
            }
        });
        assertTrue(recent.exists());
        // Once the agenda's record is gone its state reads 0, while the minutes record is still
        // finished.
        assertEquals(0, downloadState(AGENDA_URL));
        assertEquals(FileDownload.STATE_FINISHED, downloadState(MINUTES_URL));
        assertNotNull(shadowOf(downloadManager()).getRequest(recentDownload));

        // With the record gone, a tap enqueues a new download rather than opening the file.
        files.getChildAt(0).performClick();
        assertEquals(Uri.parse(AGENDA_URL), shadowRequest(ShadowDeviceDownloadManager.lastEnqueued()).getUri());
        assertEquals(FileDownload.STATE_DOWNLOADING, downloadState(AGENDA_URL));
    }

    // ---- navigation ----

    /** The home screen's streams tab shows General's feed; a tap on post 41 opens it. */
    private StreamPostActivity openPostFromFeed() {
        final HomeActivity home = openHomeSignedIn();
        // A one-element array lets the anonymous Condition hand back the row it finds.
        final View[] row = new View[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The feed's fragment comes once the stream is chosen.
                RecyclerView feed = (RecyclerView) home.findViewById(R.id.stream_list);
                // The feed's list is null until the stream's fragment is attached, so the search
                // waits.
                row[0] = feed == null ? null : rowWithTitle(feed, R.id.beekeeper_stream_post_title, "Summer party");
                return row[0] != null;
            }
        });
        row[0].performClick();
        final StreamPostActivity postScreen = startNext(home, StreamPostActivity.class);
        // Callers index the file list's children 0 and 1, so the screen is returned only once both
        // file views are there.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                View files = postScreen.findViewById(R.id.beekeeper_stream_post_file_list);
                return files != null && ((ViewGroup) files).getChildCount() == 2;
            }
        });
        return postScreen;
    }

    /** The chats tab; a tap on the conversation with Bob opens it. */
    private ConversationActivity openChatWithBob() {
        HomeActivity home = openHomeSignedIn();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        Fragment chats = null;
        // Keeps the last ConversationsInboxFragment found; if there is none, chats stays null and
        // the next line throws.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationsInboxFragment) {
                chats = fragment;
            }
        }
        final RecyclerView list = (RecyclerView) chats.getView().findViewById(R.id.items_list);
        final View[] row = new View[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Polls until the conversation's row, matched by its title, has been bound.
                row[0] = rowWithTitle(list, R.id.beekeeper_conversation_title, "Bob Keller");
                return row[0] != null;
            }
        });
        row[0].performClick();
        return startNext(home, ConversationActivity.class);
    }

    private View waitForMessage(ConversationActivity chat, String text) {
        // Waits for the message's text in the list and returns the row that holds it, which
        // callers search for the bubble's media, link and file views.
        return row(waitForText(chat.findViewById(R.id.beekeeper_messages_list), text));
    }

    /** The list's row whose title view (the view with titleId) reads the title, or null. */
    private static View rowWithTitle(RecyclerView list, int titleId, String title) {
        // Lays the list out first, since a RecyclerView only has child rows after layout; only
        // rows that are laid out are searched.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(titleId);
            // contentEquals compares against the CharSequence as it is, so a styled text still
            // matches.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The gallery's page at the position, by the tag the pager's FragmentPagerAdapter gives it. */
    private static ImageFragment page(ImagesActivity gallery, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // position 2 finds the video's page once it has been created.
        return (ImageFragment) gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    private static void waitForVisibility(final View view, final int visibility) {
        // Polls until the view reaches the visibility, since the toggles and loading happen
        // asynchronously.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return view.getVisibility() == visibility;
            }
        });
    }

    // ---- views ----

    /** The text of the view with the id, or with id 0 the first text view. */
    private static String text(View root, int id) {
        // Throws if no text view is found, so a missing view fails the test here.
        TextView view = id == 0 ? find(root, TextView.class) : (TextView) root.findViewById(id);
        return view.getText().toString();
    }

    // ---- the device's download manager ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The state of the app's download record for the url. */
    private static int downloadState(String url) {
        // A fresh FileDownloadUtils reads the record and is destroyed straight after, so none
        // stays open between checks.
        FileDownloadUtils downloads = new FileDownloadUtils(app());
        int state = FileDownloadUtils.getDownloadState(downloads.getFile(url));
        downloads.destroy();
        return state;
    }

    private static ShadowDownloadManager.ShadowRequest shadowRequest(DownloadManager.Request request) {
        // Gives the Robolectric shadow of the request, which holds its id, URI, destination and
        // status.
        return Shadow.extract(request);
    }

    /** The system starts the service the file view asked for. */
    private void startDownloadService() {
        // Skips and consumes other started services until the FileDownloadService intent; the
        // assertion ends the test if there is none.
        Intent intent = shadowOf(app()).getNextStartedService();
        while (intent != null && !FileDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("no download service started", intent);
        // Builds the service with the very intent the view sent and records it so
        // destroyServices() can end it.
        ServiceController<FileDownloadService> controller = Robolectric.buildService(FileDownloadService.class, intent);
        services.add(controller);
        // Creates the service and delivers one start command (flags 0, start id 1), then lets its
        // work run.
        controller.create().startCommand(0, 1);
        idle();
    }

    /**
     * Every service started through startDownloadService(), destroyed after each test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void destroyServices() {
        // Destroying the services after each test keeps a running service from carrying into the
        // next one.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** A tap on a file's view or its share button, then the download it asks for; returns its request. */
    private DownloadManager.Request tapAndDownload(View view) throws IOException {
        // The click must enqueue a request; lastEnqueued() then returns it, and the service and
        // the device complete it in turn.
        view.performClick();
        DownloadManager.Request request = ShadowDeviceDownloadManager.lastEnqueued();
        startDownloadService();
        deviceCompletesDownload(request);
        return request;
    }

    /**
     * The download manager's part: fetches the request's URL from the server into the request's
     * destination, marks the request successful or failed, and announces that it completed.
     */
    private static void deviceCompletesDownload(DownloadManager.Request request) throws IOException {
        ShadowDownloadManager.ShadowRequest shadow = shadowRequest(request);
        // Fetches the URL with a real, synchronous HTTP call, so the outcome depends on what the
        // seed stored.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(shadow.getUri().toString()).build()).execute();
        if (response.isSuccessful()) {
            File file = new File(shadow.getDestination().getPath());
            // The destination's directory may not exist yet, so it is created first.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), response.body().bytes());
            // Records the response's media type for the download id, e.g. "text/plain" for the
            // agenda, which is the type the open and share intents carry.
            ShadowDeviceDownloadManager.mediaTypes.put(shadow.getId(), response.body().contentType().type() + "/" + response.body().contentType().subtype());
            // Stamps the download as finished now; the old-downloads test overwrites this with an
            // older time for the download it wants removed.
            ShadowDeviceDownloadManager.lastModified.put(shadow.getId(), System.currentTimeMillis());
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            // On an unsuccessful response nothing is written and only the status changes.
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
        response.close();
        // The broadcast carries the request's id so the app can look up this download; idle() lets
        // its receiver run before the caller checks the results.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadow.getId()));
        idle();
    }
}
