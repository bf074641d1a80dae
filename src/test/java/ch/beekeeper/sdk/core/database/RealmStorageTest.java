/*
 * Tests the storage layer against a fresh Realm. setUp initialises Realm, builds a RealmFactory,
 * clears everything stored and opens the instance the tests write through; tearDown closes it. The
 * notification helper builds unmanaged Notification objects, which the transactions copy in by
 * their primary key id. Several tests open a second instance from the same factory. This checks
 * that a commit is visible across instances and reaches change listeners once the main looper has
 * run.
 */
package ch.beekeeper.sdk.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ch.beekeeper.sdk.core.data.ListDataWrapper;
import ch.beekeeper.sdk.core.data.RealmResultsData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.realmio.ClearResultsTransaction;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.MergeTransaction;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The storage layer (RealmFactory, the realmio transactions, the data wrappers, DraftsDatabase)
 * over the in-memory Realm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmStorageTest {

    private RealmFactory realmFactory;
    private Realm realm;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // Realm.init has to run before the factory opens any instance.
        Realm.init(context);
        realmFactory = new RealmFactory(context);
        // Clearing before opening means each test starts from an empty store.
        realmFactory.clearRealm();
        realm = realmFactory.getInstance();
    }

    @After
    public void tearDown() {
        // Only the main instance is closed here; each test closes the other instances it opens in
        // its own finally block.
        realm.close();
    }

    /**
     * Returns an unmanaged object. created is in milliseconds since the epoch, so 1000 is one
     * second after it.
     */
    private static Notification notification(int id, String text, long created) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setText(text);
        notification.setCreated(new Date(created));
        return notification;
    }

    @Test
    public void createOrUpdateReplacesByPrimaryKeyAndIsSeenByOtherInstances() {
        // Both writes use id 1, so the second replaces the first instead of adding a row.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(notification(1, "first", 1000)));
        realm.executeTransaction(new CreateOrUpdateTransaction<>(notification(1, "second", 2000)));

        // A separate instance from the same factory already sees the committed write.
        Realm other = realmFactory.getInstance();
        try {
            RealmResults<Notification> stored = other.where(Notification.class).findAll();
            assertEquals(1, stored.size());
            assertEquals("second", stored.first().getText());
            // CreateOrUpdateTransaction stamps Updatable models before writing them.
            assertTrue(stored.first().getTimestamp() > 0);
        } finally {
            other.close();
        }

        // A detached copy is not written back.
        Notification detached = RealmUtils.detachFromRealm(realm, realm.where(Notification.class).findFirst());
        // Changing a managed object outside a transaction would throw, so this plain setter call
        // also shows the copy is unmanaged.
        detached.setText("changed outside");
        assertEquals("second", realm.where(Notification.class).equalTo("id", 1).findFirst().getText());
    }

    @Test
    public void mergeUpdatesOnlyTheNamedSerializedFields() {
        Notification stored = notification(7, "kept", 1000);
        stored.setPostId(3);
        realm.executeTransaction(new CreateOrUpdateTransaction<>(stored));

        Notification update = notification(7, "ignored", 5000);
        update.setPostId(42);
        update.setOpened(true);
        // The names are serialized field names such as post_id, not Java field names. The update's
        // text and created are not named, so the stored text stays "kept" and created stays at
        // 1000.
        realm.executeTransaction(new MergeTransaction<>(update, Arrays.asList("post_id", "opened")));

        // A merge of an unknown id creates the object from the named fields.
        realm.executeTransaction(new MergeTransaction<>(notification(8, "new", 0), Collections.singletonList("text")));

        Notification merged = realm.where(Notification.class).equalTo("id", 7).findFirst();
        assertEquals("kept", merged.getText());
        assertEquals(42, merged.getPostId());
        assertTrue(merged.isOpened());
        assertEquals(new Date(1000), merged.getCreated());
        assertEquals("new", realm.where(Notification.class).equalTo("id", 8).findFirst().getText());
    }

    @Test
    public void removeClearAndReplaceDeleteStoredObjects() throws InterruptedException {
        // One transaction given a list writes all three rows.
        realm.executeTransaction(new CreateOrUpdateTransaction<>(Arrays.asList(
                notification(1, "a", 1), notification(2, "b", 2), notification(3, "c", 3))));

        Notification second = realm.where(Notification.class).equalTo("id", 2).findFirst();
        // Deleting the managed object invalidates the reference the test still holds.
        realm.executeTransaction(new RemoveTransaction<>(second));
        assertFalse(second.isValid());
        assertEquals(2, realm.where(Notification.class).findAll().size());

        // Replace: rows the query finds but the new batch does not hold are deleted. They are told
        // apart by their write timestamp (milliseconds), so the clock has to move on first.
        Thread.sleep(5);
        // The query finds ids 1 and 3 and the batch holds only id 3 with new text. Id 1 is deleted
        // and id 3 is rewritten, leaving one row.
        realm.executeTransaction(RealmUtils.getReplaceInRealmTransaction(
                Collections.singletonList(notification(3, "c2", 3)),
                new DatabaseQuery<Notification>() {
                    @Override
                    public RealmResults<Notification> run(Realm realm) {
                        return realm.where(Notification.class).findAll();
                    }
                }));
        RealmResults<Notification> left = realm.where(Notification.class).findAll();
        assertEquals(1, left.size());
        assertEquals("c2", left.first().getText());

        // Both parts run in one transaction: id 4 is written and every other row is cleared, so
        // only id 4 remains.
        realm.executeTransaction(new CompositeTransaction(
                new CreateOrUpdateTransaction<>(notification(4, "d", 4)),
                new ClearResultsTransaction(realm.where(Notification.class).notEqualTo("id", 4).findAll())));
        assertEquals(4, realm.where(Notification.class).findFirst().getId());

        // A failing part cancels the whole composite transaction.
        try {
            realm.executeTransaction(new CompositeTransaction(
                    new ClearResultsTransaction(realm.where(Notification.class).findAll()),
                    new RemoveTransaction<>(notification(9, "never stored", 9))));
            fail("an unmanaged object cannot be deleted");
        } catch (IllegalStateException expected) {
            // an unmanaged object cannot be deleted
        }
        // executeTransaction cancels the open transaction before rethrowing. The instance is left
        // outside a write, and the single row from before survives the clear.
        assertFalse(realm.isInTransaction());
        assertEquals(1, realm.where(Notification.class).findAll().size());
    }

    @Test
    public void sortedResultsReachDataListenersAfterACommit() {
        realm.executeTransaction(new CreateOrUpdateTransaction<>(notification(1, "old", 1000)));

        // The results are sorted by created, newest first. The wrapper exposes them by position
        // and passes changes on to its listeners.
        RealmResultsData<Notification> data = new RealmResultsData<>(
                realm.where(Notification.class).findAllSorted("created", Sort.DESCENDING));
        ListDataWrapper<Notification> wrapper = new ListDataWrapper<>(data);
        final AtomicInteger changes = new AtomicInteger();
        wrapper.addChangeListener(new DataChangedListener() {
            @Override
            public void dataChanged() {
                changes.incrementAndGet();
            }
        });

        // Written through another instance, as a background commit would be.
        Realm writer = realmFactory.getInstance();
        try {
            writer.executeTransaction(new CreateOrUpdateTransaction<>(Arrays.asList(
                    notification(2, "newest", 3000), notification(3, "middle", 2000))));
        } finally {
            writer.close();
        }
        // The other instance's commit is delivered here only when the main looper runs. One
        // two-row write gives exactly one dataChanged.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, changes.get());
        assertEquals(3, wrapper.getCount());
        // Positions follow created: 3000, 2000, then 1000.
        assertEquals("newest", wrapper.getItem(0).getText());
        assertEquals("middle", wrapper.getItem(1).getText());
        assertEquals("old", wrapper.getItem(2).getText());

        // A commit that changes nothing does not notify.
        realm.executeTransaction(new RemoveTransaction<>(Collections.<Notification>emptyList()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
    }

    @Test
    public void draftIsKeptPerChannelAndPostAndRemovedWhenEmptied() {
        // The writer is destroyed before a separate DraftsDatabase reads, so the draft read below
        // has to come from storage.
        DraftsDatabase writer = new DraftsDatabase(realmFactory);
        // Drafts are keyed by channel name and post id; a second set on the same pair overwrites
        // the first.
        writer.setDraft("channel", 12, "hello");
        writer.setDraft("channel", 12, "hello again");
        writer.destroy();

        DraftsDatabase reader = new DraftsDatabase(realmFactory);
        try {
            assertEquals("hello again", reader.getDraft("channel", 12));
            // A post with no draft reads as the empty string, not null.
            assertEquals("", reader.getDraft("channel", 13));

            // Setting an empty draft removes it, and it then reads back like a draft that was
            // never set.
            reader.setDraft("channel", 12, "");
            assertEquals("", reader.getDraft("channel", 12));
        } finally {
            reader.destroy();
        }
    }

    @Test
    public void clearRealmDropsEverythingAndTheTemporaryRealmIsSeparate() {
        realm.executeTransaction(new CreateOrUpdateTransaction<>(notification(1, "a", 1)));

        // The in-memory instance is a separate store, empty although the main instance holds id 1.
        Realm temporary = realmFactory.getInMemoryInstance();
        try {
            assertNull(temporary.where(Notification.class).findFirst());
            temporary.executeTransaction(new CreateOrUpdateTransaction<>(notification(5, "in memory", 5)));
            assertNotSame(temporary.where(Notification.class).findFirst(), realm.where(Notification.class).findFirst());
        } finally {
            temporary.close();
        }

        // clearRealm empties the store while the main instance is still open, and that instance
        // then finds no rows.
        realmFactory.clearRealm();
        assertTrue(realm.where(Notification.class).findAll().isEmpty());
    }
}
