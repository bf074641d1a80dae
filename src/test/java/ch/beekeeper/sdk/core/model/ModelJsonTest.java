/*
 * Each test reads JSON with the app's own serializer into a model, checks the getters, and for the
 * storage cases writes the result to a Realm and reads it back. setUp deletes and reopens a named
 * in-memory Realm, so every test starts from an empty store, and tearDown closes it again. The
 * json helper turns single-quoted literals into real JSON before they reach Gson. Writes go
 * through CreateOrUpdateTransaction and MergeTransaction. Fields the JSON never sets, such as the
 * timestamp or the label index, can only come from those transactions.
 */
package ch.beekeeper.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ch.beekeeper.sdk.core.data.DataUtils;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.database.BeekeeperCoreRealmModule;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.MergeTransaction;
import ch.beekeeper.sdk.core.utils.AddonUtils;
import ch.beekeeper.sdk.core.utils.DateUtil;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Server JSON read through GsonUtil into the models, and the rules the models carry when they are
 * stored (timestamps, label index, real-time merges, date paging).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelJsonTest {

    /**
     * The same serializer the app builds, so field names and date strings are read exactly as in
     * production.
     */
    private final Gson gson = GsonUtil.createDefaultSerializer();
    /**
     * Opened anew in every setUp and closed in tearDown; it is only valid while a test runs.
     */
    private Realm realm;

    @Before
    public void setUp() {
        // Realm needs a Context before any configuration can be built; Robolectric supplies the
        // application.
        Realm.init(RuntimeEnvironment.getApplication());
        // Only the model classes registered in BeekeeperCoreRealmModule make up the schema, and
        // inMemory keeps the data off disk.
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name("model-json-test").inMemory().modules(new BeekeeperCoreRealmModule()).build();
        // Deleting by the same configuration before opening it guarantees an empty store, whatever
        // an earlier test wrote.
        Realm.deleteRealm(configuration);
        realm = Realm.getInstance(configuration);
    }

    @After
    public void tearDown() {
        // Every getInstance must be matched by a close.
        realm.close();
    }

    /**
     * Replaces every single quote with a double quote, so {'id': 4} becomes {"id": 4}; a literal
     * apostrophe can't be written through it.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Test
    public void postJsonFillsNestedListsDatesAndFlags() throws Exception {
        // The keys are the server's snake_case names, such as streamid or liked_by_user. The
        // single media entry with status 'error' is the one fact behind containsFailedMedia below.
        Post post = gson.fromJson(json("{'id': 12, 'streamid': 3, 'title': 'Lunch', 'text': 'Pizza?',"
                + " 'created': '2017-03-01T09:05:00', 'status': 'published', 'sticky': true,"
                + " 'liked_by_user': true, 'like_count': 4, 'comment_count': 2, 'voted': true, 'vote_count': 7,"
                + " 'media': [{'id': 1, 'url': 'https://x/1.jpg', 'status': 'error'}],"
                + " 'options': [{'id': 100, 'text': 'yes', 'vote_count': 5}, {'id': 101, 'text': 'no', 'vote_count': 2}],"
                + " 'mention_details': [{'key': '@ann', 'detail': 'Ann'}]}"), Post.class);

        assertEquals(12, post.getId());
        assertEquals(3, post.getStreamId());
        // created has no zone, so it must equal DateUtil's own parse of the same text.
        assertEquals(DateUtil.parseDate("2017-03-01T09:05:00"), post.getCreated());
        // For a post, getDate gives the creation date.
        assertEquals(post.getCreated(), post.getDate());
        assertTrue(post.isPublished());
        assertTrue(post.isSticky() && post.isLikedByUser() && post.hasVoted());
        assertEquals(4, post.getLikeCount());
        assertEquals(2, post.getOptions().size());
        assertEquals("no", post.getOptions().get(1).getText());
        assertEquals(5, post.getOptions().get(0).getVoteCount());
        assertEquals("Ann", post.getMentionDetails().get(0).getDetail());
        assertTrue(post.containsFailedMedia());
        // A post read with an id is not new, while a freshly constructed Post is.
        assertFalse(post.isNew());
        // Lists the JSON leaves out stay empty, not null.
        assertTrue(post.getFiles().isEmpty());
        assertTrue(new Post().isNew());
    }

    @Test
    public void streamJsonReadsItsSelfAndPermissions() {
        // self carries the signed-in user's state for the stream. Its permissions are wrapped
        // strings, and 'write' among them makes canWrite true, while isStreamAdmin stays false.
        Stream stream = gson.fromJson(json("{'id': 3, 'name': 'General', 'is_default': true, 'read_only': false,"
                + " 'cover_image': {'id': 9, 'url': 'https://x/c.jpg'},"
                + " 'channel_credentials': {'channel': 'stream-3', 'key': 'a2V5'},"
                + " 'self': {'subscribed': true, 'unread': 6, 'permissions': [{'string': 'write'}]}}"), Stream.class);

        assertTrue(stream.isDefault());
        assertTrue(stream.hasCoverImage());
        // The JSON key 'channel' is what getChannelName returns.
        assertEquals("stream-3", stream.getChannelCredentials().getChannelName());
        assertTrue(stream.getSelf().isSubscribed());
        assertEquals(6, stream.getSelf().getUnread());
        assertTrue(stream.getSelf().canWrite());
        assertFalse(stream.getSelf().isStreamAdmin());
        // Without a cover_image key, hasCoverImage is false.
        assertFalse(gson.fromJson(json("{'id': 4}"), Stream.class).hasCoverImage());
    }

    @Test
    public void messageJsonResolvesItsAddonsAndType() throws Exception {
        // Each addon names its kind in addon_type and carries its payload under that same key. The
        // third one has a kind the app does not know. created ends in Z here, yet equals the
        // zone-less parse on the next assertion, so both forms read as UTC.
        Message message = gson.fromJson(json("{'id': 40, 'conversation_id': 8, 'user_id': 'u1', 'text': 'Pick one',"
                + " 'created': '2017-03-01T10:00:00Z', 'message_type': 'regular',"
                + " 'photos': [{'id': 2}], 'links': [{'url': 'https://x', 'title': 'X', 'image_url': 'https://x/i.png'}],"
                + " 'addons': [{'addon_type': 'text_override', 'text_override': {'text': 'Hidden'}},"
                + "   {'addon_type': 'input_options', 'uuid': 'a1', 'input_options': {'uuid': 'a1', 'input_type': 'single_select',"
                + "     'options': [{'prompt': 'Yes', 'option_type': 'confirm_button', 'actions': [{'action_type': 'send_message',"
                + "       'send_message': {'text': 'yes', 'message_type': 'regular'}}]}]}},"
                + "   {'addon_type': 'something_new'}]}"), Message.class);

        assertEquals(8, message.getConversationId());
        assertEquals(DateUtil.parseDate("2017-03-01T10:00:00"), message.getDate());
        assertFalse(message.isEvent());
        assertEquals("https://x/i.png", message.getLinks().get(0).getImageUrl());
        // The text_override addon's text wins over the message's own text 'Pick one'.
        assertEquals("Hidden", AddonUtils.getMessageText(message.getAddons()));
        InputOptionsAddon inputOptions = AddonUtils.getFirstAddonOfType(message.getAddons(), InputOptionsAddon.class);
        assertEquals("single_select", inputOptions.getInputType());
        // The path runs addon, then option, then action wrapper, then the concrete action; the
        // cast is needed because getAction returns a more general type.
        SendMessageAction action = (SendMessageAction) inputOptions.getOptions().get(0).getActions().get(0).getAction();
        assertEquals("yes", action.getText());
        // An addon type the app does not know resolves to no addon.
        assertNull(message.getAddons().get(2).getAddon());
        // A list holding only the unknown addon yields null rather than an error.
        assertNull(AddonUtils.getFirstAddonOfType(Collections.singletonList(message.getAddons().get(2)), TextOverrideAddon.class));
        // message_type 'event' alone is enough for isEvent.
        assertTrue(gson.fromJson(json("{'message_type': 'event'}"), Message.class).isEvent());
    }

    @Test
    public void notificationJsonNamesWhatItPointsAt() {
        // data_type names the kind of object pointed at, and data_id its id.
        Notification notification = gson.fromJson(json("{'id': 5, 'post_id': 12, 'data_type': 'comment', 'data_id': 77,"
                + " 'profile': 'ann', 'created': '2017-03-02T08:00:00', 'opened': false}"), Notification.class);

        assertSame(NotificationDataType.COMMENT, NotificationDataType.parse(notification.getDataType()));
        assertEquals(77, notification.getDataId());
        assertEquals(12, notification.getPostId());
        // parse maps unknown names and null to UNKNOWN instead of throwing. A constant's own name
        // maps back to that same constant.
        assertSame(NotificationDataType.UNKNOWN, NotificationDataType.parse("badge"));
        assertSame(NotificationDataType.UNKNOWN, NotificationDataType.parse(null));
        assertSame(NotificationDataType.ZENDESK, NotificationDataType.parse(NotificationDataType.ZENDESK.getName()));
    }

    @Test
    public void storingStampsPostsAndIndexesTheirLabelsAsWholeWords() {
        // The second label carries a trailing space and is still found below as the whole word HR.
        Post news = gson.fromJson(json("{'id': 1, 'streamid': 3, 'labels': [{'string': 'News'}, {'string': 'hr '}]}"), Post.class);
        Post letter = gson.fromJson(json("{'id': 2, 'streamid': 3, 'labels': [{'string': 'Newsletter'}]}"), Post.class);
        // Storing through CreateOrUpdateTransaction fills uppercaseLabels and the timestamp, which
        // the JSON never set.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(Arrays.asList(news, letter)));

        // Padding the search with spaces matches whole labels only: ' NEWS ' finds post 1 but not
        // post 2's 'Newsletter'. This holds only if the stored index surrounds each uppercased
        // label with spaces.
        RealmResults<Post> tagged = realm.where(Post.class).contains("uppercaseLabels", " NEWS ").findAll();
        assertEquals(1, tagged.size());
        assertEquals(1, tagged.first().getId());
        assertEquals(1, realm.where(Post.class).contains("uppercaseLabels", " HR ").findAll().size());
        assertTrue(tagged.first().getTimestamp() > 0);
    }

    @Test
    public void realTimeUpdateMergesOnlyTheReceivedFields() {
        Post stored = gson.fromJson(json("{'id': 7, 'streamid': 3, 'title': 'Old title', 'like_count': 1}"), Post.class);
        // Stored first, so the merge below has an existing row to update.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(stored));
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Managed objects can only change inside a write transaction. Invalidating sets
                // the timestamp to 0, as the next assertion shows.
                RealmUtils.invalidateTimestamp(realm.where(Post.class).equalTo("id", 7).findFirst());
            }
        });
        assertEquals(0, realm.where(Post.class).equalTo("id", 7).findFirst().getTimestamp());

        // The update JSON has only id and like_count, so its other fields hold the model's
        // defaults.
        Post update = gson.fromJson(json("{'id': 7, 'like_count': 9}"), Post.class);
        // Only the listed fields are copied onto the stored row, which is why title and streamid
        // keep their stored values below.
        realm.executeTransaction(new MergeTransaction<>(update, Arrays.asList("id", "like_count")));

        Post merged = realm.where(Post.class).equalTo("id", 7).findFirst();
        assertEquals(9, merged.getLikeCount());
        assertEquals("Old title", merged.getTitle());
        assertEquals(3, merged.getStreamId());
        // The merge stamps the post again, so it no longer counts as stale.
        assertTrue(merged.getTimestamp() > 0);
    }

    @Test
    public void pagingStartsBeforeTheOldestStoredMessageAndSyncKeepsOneRow() {
        // Two messages in conversation 8, one day apart.
        Message older = gson.fromJson(json("{'id': 1, 'conversation_id': 8, 'created': '2017-03-01T10:00:00'}"), Message.class);
        Message newer = gson.fromJson(json("{'id': 2, 'conversation_id': 8, 'created': '2017-03-02T10:00:00'}"), Message.class);
        // Stored newest first, so the oldest is found by date, not by insertion order.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(Arrays.asList(newer, older)));

        // Scans all stored messages for the earliest created date, the point the next page of
        // older messages starts from.
        Date oldest = DataUtils.getOldestCreationDate(new RealmResultsData<>(realm.where(Message.class).findAll()));
        assertEquals(older.getCreated(), oldest);

        // Two Sync objects without an id are stored one after the other. Only one row remains
        // afterwards, holding the second one's credentials, so each store replaces the single Sync
        // row.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(gson.fromJson(json("{'synced_at': '2017-03-01T10:00:00'}"), Sync.class)));
        realm.executeTransaction(new CreateOrUpdateTransaction<>(gson.fromJson(json("{'synced_at': '2017-03-03T10:00:00',"
                + " 'channel_credentials': {'channel': 'user-1', 'key': 'a2V5'}}"), Sync.class)));
        RealmResults<Sync> syncs = realm.where(Sync.class).findAll();
        assertEquals(1, syncs.size());
        assertEquals("user-1", syncs.first().getChannelCredentials().getChannelName());
        assertNotNull(syncs.first().getSyncedAt());
    }
}
