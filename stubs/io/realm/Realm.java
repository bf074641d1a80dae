// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One open instance of a Realm. Every instance on the same configuration name shares the same
 * in-memory data (see RealmStore), so what one instance commits the others read. Instances are
 * independent: closing one leaves the others, and their results, usable.
 */
public class Realm {

    private static final String TAG = "Realm";

    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RealmAsyncTransaction");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final RealmConfiguration configuration;
    final RealmStore store;
    private final List<RealmStore.Registration> registrations = new ArrayList<>();
    private boolean closed;
    /** Set while a write transaction begun through this instance is open. */
    private boolean writing;
    /** The thread's looper: results read on a looper thread see other threads' commits only after it ran. */
    private final Looper looper = Looper.myLooper();
    /** The store version that results of this instance show. */
    private long readVersion;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration, this);
        this.readVersion = store.version();
    }

    /** The app's files folder: stores are kept per path, as Realm files are kept per device. */
    static File directory;

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // A new instance on every call; the real getInstance returns the same cached instance for
        // the same thread and configuration and counts references, so each getInstance needs its
        // own close().
        return new Realm(configuration);
    }

    /**
     * Drops all data kept under the configuration's name. Refused while an instance is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (store.isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getRealmFileName());
        }
        store.beginTransaction();
        writing = true;
        readVersion = store.version();
    }

    public void commitTransaction() {
        checkOpen();
        writing = false;
        store.commitTransaction();
        readVersion = store.version();
    }

    public void cancelTransaction() {
        checkOpen();
        writing = false;
        store.cancelTransaction();
        readVersion = store.version();
    }

    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    /**
     * Runs the transaction and commits it; if it throws, the transaction is cancelled and the
     * exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            } else {
                Log.w(TAG, "Could not cancel transaction, not currently in a transaction.");
            }
            throw e;
        }
    }

    /**
     * Runs the transaction on a background thread, on an instance of its own.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        // Returns nothing here, so the task can't be cancelled; the real method returns a
        // RealmAsyncTask.
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(configuration);
                try {
                    realm.executeTransaction(transaction);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Async transaction failed", e);
                } finally {
                    realm.close();
                }
            }
        });
    }

    // ---- reading ----

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkInSchema(clazz);
        return new RealmQuery<>(this, clazz, null);
    }

    public RealmSchema getSchema() {
        checkOpen();
        return new RealmSchema(configuration);
    }

    // ---- writing ----

    public <E extends RealmObject> E copyToRealm(E object) {
        checkWrite(object);
        return store.copyIn(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        if (objects == null) {
            return result;
        }
        for (E object : objects) {
            result.add(copyToRealm(object));
        }
        return result;
    }

    /**
     * An object whose primary key is already stored overwrites the stored one in place.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite(object);
        if (store.schema(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass().toString());
        }
        return store.copyIn(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        if (objects == null) {
            return result;
        }
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /**
     * A detached deep copy of a stored object, usable after this Realm is closed.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        checkValidStored(object);
        return store.copyOut(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> result = new ArrayList<>();
        if (objects == null) {
            return result;
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkValidStored(object);
            result.add(store.copyOut(object, done));
        }
        return result;
    }

    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        store.deleteAll();
    }

    // ---- life cycle ----

    public void close() {
        if (closed) {
            return;
        }
        if (writing && store.isInTransaction()) {
            store.cancelTransaction();
        }
        writing = false;
        synchronized (store) {
            registrations.clear();
        }
        closed = true;
        store.close(this);
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- used by results and the store ----

    /**
     * The version results read at: the newest on a thread without a looper or inside a write
     * transaction, else the one reached when this thread's looper last ran after a commit.
     */
    long readVersion() {
        // On a thread without a looper this always reads the newest version; a real Realm there
        // stays on its version until refresh() or a write transaction moves it forward.
        return looper == null || store.isInTransaction() ? store.version() : readVersion;
    }

    /** Called with the store's monitor held, after a commit or cancel on any thread. */
    void advance(final long version) {
        if (looper == null) {
            return;
        }
        if (looper == Looper.myLooper()) {
            readVersion = version;
            return;
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                readVersion = Math.max(readVersion, version);
            }
        });
    }

    RealmConfiguration configuration() {
        return configuration;
    }

    void addRegistration(RealmStore.Registration registration) {
        synchronized (store) {
            registrations.add(registration);
        }
    }

    void removeRegistration(Object target, RealmChangeListener<?> listener) {
        synchronized (store) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                RealmStore.Registration registration = registrations.get(i);
                if (registration.target == target && registration.listener == listener) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Called with the store's monitor held. */
    List<RealmStore.Registration> registrations() {
        return new ArrayList<>(registrations);
    }

    /** Called with the store's monitor held. */
    boolean hasRegistration(RealmStore.Registration registration) {
        return registrations.contains(registration);
    }

    /**
     * Only closing is checked here; a real Realm also throws IllegalStateException when an
     * instance is used from a thread other than the one that opened it.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInSchema(Class<?> clazz) {
        if (!configuration.holds(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
    }

    private void checkWrite(RealmObject object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.checkInTransaction();
        checkInSchema(object.getClass());
    }

    private void checkValidStored(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }
}
