/*
 * Drives the stream composer the way a user would and checks the posts the test server keeps. Each
 * test signs in, opens the composer from the Streams tab and fills it, and then saves or is
 * refused. Picked files are handed back through faked picker results. Because Robolectric runs no
 * services by itself, runUploadsUntil delivers every queued FileUploadService start to the single
 * service held in uploadService, which the @After method destroys. Checks read the draft through a
 * fresh PostDraftController, and the stored posts through serverGet.
 */
package ch.beekeeper.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.PostDraftController;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.services.upload.FileUploadService;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Writing and editing posts in the composer opened from the Streams tab, with a title,
 * text with a mention, a label, a poll from the poll editor and a picked photo, which
 * FileUploadService uploads in the background; videos go through the upload service, which
 * reports progress, and end with a "video uploaded" notification that opens the composer.
 * A video over the size limit is taken out of the draft with a warning; a post without text,
 * poll or media is refused, and so is a new post with a failed upload.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEditorScreenTest extends AppTestBase {

    /**
     * JUnit requires the rule field to be public; seed() reads the running test's method name from
     * it, so one test can get its own configuration.
     */
    @Rule
    public TestName test = new TestName();

    /**
     * Built on the first queued start and reused for all later ones, so uploads in one test share
     * one service instance; it stays null in tests that never start an upload.
     */
    private ServiceController<FileUploadService> uploadService;

    /** The example seed; for the size limit's test, with videos limited to 1 KB. */
    @Override
    protected String seed() throws IOException {
        // The base seed is parsed and changed as a tree, and then turned back into the JSON text
        // the server is seeded with.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        // Only the size-limit test gets the smaller limits; every other test keeps the base seed's
        // values.
        if (test.getMethodName().equals("aVideoOverTheSizeLimitIsTakenOutOfTheDraftWithAWarning")) {
            // Both limits are set to 1024 bytes so the limit applies whatever role the signed-in
            // user has; the 64 KB file from videoFile() is 64 times over it.
            seed.getAsJsonObject("config").addProperty("max_video_size", 1024);
            seed.getAsJsonObject("config").addProperty("max_video_size_for_admins", 1024);
        }
        return seed.toString();
    }

    @Test
    public void postWithAPhotoAPollAndALabelIsWrittenAndShowsInTheFeed() throws Exception {
        // The home screen is kept because the feed is checked again at the end, after the composer
        // has finished.
        final HomeActivity home = openHomeSignedIn();
        final StreamPostEditorActivity editor = openComposer(home);
        ((EditText) editor.findViewById(R.id.beekeeper_stream_addpost_title)).setText("Summer party");
        // A mention picked from the profile suggestions of the typed @-word.
        final MentionEditText text = (MentionEditText) editor.findViewById(R.id.beekeeper_stream_addpost_text);
        // Focus and a caret at the end of the text are needed for the field to treat the trailing
        // "@ca" as the word to complete.
        text.requestFocus();
        text.setText("Who brings the grill? @ca");
        text.setSelection(text.length());
        // The suggestions load asynchronously, so the drop-down is shown only once all three
        // matches for "@ca" are in the adapter.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return text.getAdapter().getCount() == 3;
            }
        });
        text.showDropDown();
        idle();
        // Index 1 picks the second suggestion. The field then shows the display name followed by a
        // space, while the stored text carries the @-handle, as the assertion on the saved post
        // checks.
        text.setListSelection(1);
        text.performCompletion();
        assertEquals("Who brings the grill? Carla Rossi ", text.getText().toString());
        ((EditText) editor.findViewById(R.id.beekeeper_stream_label_input)).setText("party ");
        // The trailing space in "party " ends the label, and the stored label is compared without
        // it.
        idle();

        // The poll editor: each typed row becomes an option and a new empty row follows.
        editor.findViewById(R.id.beekeeper_stream_addpost_addpoll).performClick();
        // Peeked rather than taken, so the intent is still queued for startNext and can be matched
        // again when the result is handed back.
        Intent pollRequest = shadowOf(editor).peekNextStartedActivityForResult().intent;
        // The option rows are filled in directly: row 0 and row 1 exist because each filled row
        // adds an empty one after it.
        PollEditorActivity poll = startNext(editor, PollEditorActivity.class);
        RecyclerView options = (RecyclerView) poll.findViewById(R.id.poll_editor_options);
        ((EditText) rowAtPosition(options, 0).findViewById(R.id.beekeeper_poll_option_text)).setText("Saturday");
        ((EditText) rowAtPosition(options, 1).findViewById(R.id.beekeeper_poll_option_text)).setText("Sunday");
        // clickMenuItem returns true only if the screen handled the done item, which also sets the
        // result read below.
        assertTrue(shadowOf(poll).clickMenuItem(R.id.poll_editor_done));
        // The poll editor's result code and intent are delivered to the composer against its
        // original request, as the system would on return.
        shadowOf(editor).receiveResult(pollRequest, shadowOf(poll).getResultCode(), shadowOf(poll).getResultIntent());
        idle();
        // A visible preview shows that the composer took the poll into the draft.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.beekekeeper_stream_addpost_poll_preview_container).getVisibility());

        // pictureFile() comes from the test base; the photo's upload only starts once the service
        // is run below.
        attach(editor, pictureFile());
        // Saving before the upload ends would meet a pending medium, so the service is run until
        // the draft has its medium and nothing is queued or uploading.
        waitForUploads(editor);

        assertTrue(shadowOf(editor).clickMenuItem(R.id.menubtn_save_post));
        // The composer finishes only after the save succeeded, so the server is read after this
        // wait.
        waitFor(finishing(editor));

        // newestPost() takes the highest id, so the stream's sticky post listed first does not get
        // in the way.
        JsonObject post = newestPost();
        assertEquals("Summer party", post.get("title").getAsString());
        assertEquals("Who brings the grill? @carla", post.get("text").getAsString().trim());
        assertEquals(1, post.getAsJsonArray("labels").size());
        assertTrue(post.get("labels").toString().contains("\"party\""));
        assertEquals(2, post.getAsJsonArray("options").size());
        assertEquals(1, post.getAsJsonArray("media").size());
        final RecyclerView feed = feed(home);
        // The feed refreshes on its own, so the wait ends once a row for the new post's id is
        // listed.
        final long id = post.get("id").getAsLong();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return position(feed, id) >= 0;
            }
        });
    }

    @Test
    public void ownPostIsEditedFromItsScreen() throws Exception {
        HomeActivity home = openHomeSignedIn();
        RecyclerView feed = feed(home);
        // Post 11 is the seed's post, written by the signed-in user, so its screen offers editing.
        rowAtPosition(feed, position(feed, 11)).performClick();
        final StreamPostActivity post = startNext(home, StreamPostActivity.class);
        final RecyclerView comments = (RecyclerView) post.findViewById(R.id.beekeeper_stream_comments_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Row 0 is the post itself, so a count above 1 means the list has loaded past the
                // header before its action icon is used.
                return comments.getAdapter().getItemCount() > 1;
            }
        });
        rowAtPosition(comments, 0).findViewById(R.id.stream_post_action_icon).performClick();
        // chooseInDialog picks the entry whose text is the localized edit label from the actions
        // dialog.
        chooseInDialog(post.getString(R.string.btn_edit));
        StreamPostEditorActivity editor = startNext(post, StreamPostEditorActivity.class);
        EditText text = (EditText) editor.findViewById(R.id.beekeeper_stream_addpost_text);
        // The editor opens prefilled with the post's stored text.
        assertEquals("Welcome to the new intranet!", text.getText().toString());
        text.setText("Welcome to the new intranet! Say hello below.");

        assertTrue(shadowOf(editor).clickMenuItem(R.id.menubtn_save_post));
        waitFor(finishing(editor));
        // The server's copy is read right after the editor finishes, which shows the save was sent
        // before finish().
        assertEquals("Welcome to the new intranet! Say hello below.",
                serverGet("anna-token", "posts/11").getAsJsonObject().get("text").getAsString());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The post screen updates its header row after the editor returns, so it is polled
                // rather than read once.
                return "Welcome to the new intranet! Say hello below.".equals(
                        ((TextView) rowAtPosition(comments, 0).findViewById(R.id.stream_post_text)).getText().toString());
            }
        });
    }

    @Test
    public void aPostWithoutTextPollOrMediaIsRefused() throws Exception {
        HomeActivity home = openHomeSignedIn();
        final StreamPostEditorActivity editor = openComposer(home);
        ((EditText) editor.findViewById(R.id.beekeeper_stream_addpost_title)).setText("Only a title");

        // A title alone is not enough: the save must be refused even though the menu item is
        // handled.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menubtn_save_post));
        // idle() lets the error show before the window is searched for its text.
        idle();
        assertNotNull(findText(editor.getWindow().getDecorView(), editor.getString(R.string.error_post_text_must_not_be_empty)));
        assertFalse(editor.isFinishing());
        // The stream still holds the seed's two posts, so nothing was sent.
        assertEquals(2, serverGet("anna-token", "streams/1/posts").getAsJsonArray().size());
    }

    @Test
    public void videoIsUploadedInTheBackgroundWithNotifications() throws Exception {
        HomeActivity home = openHomeSignedIn();
        final StreamPostEditorActivity editor = openComposer(home);
        ((EditText) editor.findViewById(R.id.beekeeper_stream_addpost_text)).setText("Our new office");
        attach(editor, videoFile());
        waitForUploads(editor);
        // The service reports 100 percent for the draft's first medium once its upload has ended.
        assertEquals(100, uploadProgress(editor));

        // The upload's end: the "video uploaded" notification, which opens the composer again. The
        // service posts it on its own thread right after it stores the registered medium.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The notification is posted from the service's own thread, so its id 51 is polled
                // for rather than read once.
                return shadowOf(notificationManager()).getNotification(51) != null;
            }
        });
        Notification done = shadowOf(notificationManager()).getNotification(51);
        assertEquals(editor.getString(R.string.message_video_uploaded), shadowOf(done).getContentTitle().toString());
        // Starting home with the notification's saved intent stands in for a tap on it; home then
        // goes on to the composer, which startNext checks.
        HomeActivity tapped = start(HomeActivity.class, shadowOf(done.contentIntent).getSavedIntent());
        assertNotNull(startNext(tapped, StreamPostEditorActivity.class));

        // The editor from before the tap is the one saved; the composer started from the
        // notification is only checked for.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menubtn_save_post));
        waitFor(finishing(editor));
        JsonArray media = newestPost().getAsJsonArray("media");
        // The server keeps the uploaded medium's type as "video/mp4", from the file's .mp4 name.
        assertEquals("video/mp4", media.get(0).getAsJsonObject().get("media_type").getAsString());
        // Saving clears it.
        assertEquals(null, shadowOf(notificationManager()).getNotification(51));
    }

    @Test
    public void aVideoOverTheSizeLimitIsTakenOutOfTheDraftWithAWarning() throws Exception {
        HomeActivity home = openHomeSignedIn();
        final StreamPostEditorActivity editor = openComposer(home);
        attach(editor, videoFile());
        // Built as the composer builds it, so the dialog is matched by exact text, including the
        // formatted 1024-byte limit.
        final String warning = editor.getString(R.string.uiinfra_error_medium_too_big,
                Formatter.formatShortFileSize(editor, 1024));
        // waitForUploads cannot be used here: its check needs media in the draft, and this medium
        // is removed, so it would never hold.
        runUploadsUntil(new Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog must be showing and contain the warning; an older dialog that
                // is shown but has other text does not end the wait.
                return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), warning) != null;
            }
        });
        // No thumbnail is left once the medium is taken out of the draft.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.beekeeper_stream_addpost_thumbnails)).getChildCount());
    }

    @Test
    public void aPhotoWhoseUploadFailedStopsTheNewPost() throws Exception {
        HomeActivity home = openHomeSignedIn();
        StreamPostEditorActivity editor = openComposer(home);
        ((EditText) editor.findViewById(R.id.beekeeper_stream_addpost_text)).setText("Our new office");
        // The picked photo is gone before its upload reads it, so the upload fails.
        attach(editor, new File(editor.getFilesDir(), "gone.png"));
        // A failed medium stays in the draft and is no longer pending, so uploadsDone holds and
        // the wait ends.
        waitForUploads(editor);

        assertTrue(shadowOf(editor).clickMenuItem(R.id.menubtn_save_post));
        // The refusal dialog is up right after the click, with no idle, and names the failed
        // medium.
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), editor.getString(R.string.uiinfra_error_failed_media)));
        assertFalse(editor.isFinishing());
        // The seed's two posts are still all there is, so the new post was never sent.
        assertEquals(2, serverGet("anna-token", "streams/1/posts").getAsJsonArray().size());
    }

    @After
    public void stopUploadService() throws Exception {
        // Null when the test started no upload; destroying the service ends its lifecycle before
        // the next test builds a new one.
        if (uploadService != null) {
            uploadService.destroy();
        }
    }

    /** The post written last, as the server keeps it (the stream's sticky post is listed first). */
    private static JsonObject newestPost() throws IOException {
        // Stays null when the stream has no posts, and then null is returned.
        JsonObject newest = null;
        for (JsonElement element : serverGet("anna-token", "streams/1/posts").getAsJsonArray()) {
            JsonObject post = element.getAsJsonObject();
            // Ids are compared as ints; the strict greater-than keeps the first of any equal ids.
            if (newest == null || post.get("id").getAsInt() > newest.get("id").getAsInt()) {
                newest = post;
            }
        }
        return newest;
    }

    // --- the way there ---------------------------------------------------------------------

    /** Streams tab -> its write button -> the composer for the stream shown. */
    private StreamPostEditorActivity openComposer(HomeActivity home) {
        // Called for its wait alone: the write button is tapped only once the feed lists post 11.
        feed(home);
        View write = home.findViewById(R.id.floating_action_button);
        write.performClick();
        return startNext(home, StreamPostEditorActivity.class);
    }

    /** The Streams tab's feed, once it lists the seed's post 11. */
    private RecyclerView feed(HomeActivity home) {
        return feedWithPost(home, 11);
    }

    /** The photo button, then the device's picker, which hands back the file's Uri. */
    private void attach(StreamPostEditorActivity editor, File file) {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before the tap, so the photo button's flow finds it
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        editor.findViewById(R.id.beekeeper_stream_addpost_addpicture).performClick();
        // Taken off the queue rather than peeked, so a later attach() finds its own picker start
        // next.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's Uri as data is what the composer reads as the picked file.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // idle() lets the composer add the medium to its draft and ask for the upload service's
        // start.
        idle();
    }

    /**
     * The system's part: runs FileUploadService for each start the app asked for, until no
     * upload of the draft is queued or running.
     */
    private void waitForUploads(final StreamPostEditorActivity editor) {
        runUploadsUntil(new Condition() {
            @Override
            public boolean holds() {
                // Evaluated only after a round that delivered no start; see runUploadsUntil.
                return uploadsDone(editor);
            }
        });
    }

    /**
     * The system's part: runs FileUploadService for each start the app asked for, until the
     * condition holds with no start pending.
     */
    private void runUploadsUntil(final Condition condition) {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                Intent start;
                boolean started = false;
                // Drains every start asked for since the last poll; a start the service itself
                // queues is picked up on a later poll.
                while ((start = shadowOf(app).getNextStartedService()) != null) {
                    if (uploadService == null) {
                        // The first start's intent builds and creates the service; later starts
                        // only go to onStartCommand.
                        uploadService = Robolectric.buildService(FileUploadService.class, start).create();
                    }
                    // Each start is delivered with flags 0 and start id 1, the same values every
                    // time.
                    uploadService.withIntent(start).startCommand(0, 1);
                    started = true;
                }
                // A round that delivered a start always returns false, so the caller's condition
                // is judged only once the starts have settled, never on a state a just-delivered
                // start is still changing.
                return !started && condition.holds();
            }
        });
    }

    /** The draft, as the composer keeps it, has media and none of them is still on its way. */
    private static boolean uploadsDone(StreamPostEditorActivity editor) {
        // A fresh controller is opened for each poll and always destroyed in finally, so none is
        // left open between checks.
        PostDraftController drafts = new PostDraftController(editor, 1, 0);
        try {
            PostDraft draft = drafts.getOrCreatePostDraft().getItem();
            // Empty media counts as not done, so the wait cannot end before the picked file has
            // reached the draft.
            return !draft.getMediumWrappers().isEmpty() && !draft.hasPendingOrUploadingMedia();
        } finally {
            drafts.destroy();
        }
    }

    /** The progress the upload service reported for the draft's first medium. */
    private static int uploadProgress(StreamPostEditorActivity editor) {
        PostDraftController drafts = new PostDraftController(editor, 1, 0);
        try {
            // get(0) throws if the draft has no medium, so this is called only after the uploads
            // have settled.
            return drafts.getOrCreatePostDraft().getItem().getMediumWrappers().get(0).getFileUpload().getProgressPercentage();
        } finally {
            drafts.destroy();
        }
    }

    // --- files the picker hands back ------------------------------------------------------

    private static File videoFile() throws IOException {
        // createTempFile gives a unique name with an .mp4 suffix inside the app's files directory,
        // where the picker Uri points.
        File file = File.createTempFile("office", ".mp4", RuntimeEnvironment.getApplication().getFilesDir());
        OutputStream out = new FileOutputStream(file);
        // 65,536 zero bytes: the content is not a real video; only its size and suffix matter, and
        // the size is over the 1024-byte limit of the size test.
        out.write(new byte[64 * 1024]);
        // Closed before the picker hands the file on, so the upload reads all of it.
        out.close();
        return file;
    }

    // --- rows and checks ------------------------------------------------------------------

    private static NotificationManager notificationManager() {
        // Robolectric's manager, whose shadow keeps the posted notifications by id for the checks
        // above.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Condition finishing(final Activity screen) {
        return new Condition() {
            @Override
            public boolean holds() {
                // isFinishing turns true once the screen has called finish(), here after a save
                // the server accepted.
                return screen.isFinishing();
            }
        };
    }
}
