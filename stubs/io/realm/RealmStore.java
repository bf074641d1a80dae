// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one Realm (one per configuration name), shared by every Realm instance opened on
 * that configuration, on any thread. Each model class has a table of stored instances; the stored
 * instances are the managed objects that queries hand out, so writing a managed object's fields
 * inside a transaction writes the store. A write transaction holds the store's write lock; it
 * takes a snapshot when it starts, so that it can be cancelled and its changes found at commit.
 * After a commit that changed something, the change listeners are called, on the looper of the
 * thread that registered them.
 */
final class RealmStore {

    /**
     * Stores live only in this process's memory, keyed by path. A configuration that is not
     * in-memory keeps its data only until the process ends or delete() is called, unlike Realm,
     * which keeps such data in a file on disk.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new HashMap<>();

    final String name;
    private final String path;
    final boolean inMemory;
    /**
     * The objects in these tables are the managed objects handed out to every instance on every
     * thread, so one managed object is shared across threads. Realm, by contrast, confines each
     * managed object to its own thread and throws an IllegalStateException when it is accessed
     * from another thread.
     */
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Realm> openRealms = new ArrayList<>();
    private final List<Registration> objectListeners = new ArrayList<>();
    /** Bumped on every change visible to queries, so results know when to run again. */
    private long version;
    private Snapshot snapshot;

    private RealmStore(RealmConfiguration configuration) {
        this.name = configuration.getRealmFileName();
        this.path = configuration.getPath();
        this.inMemory = configuration.isInMemory();
    }

    // ---- opening, closing, deleting ----

    static RealmStore open(RealmConfiguration configuration, Realm realm) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(configuration.getPath(), store);
            }
            synchronized (store) {
                store.openRealms.add(realm);
            }
            return store;
        }
    }

    void close(Realm realm) {
        synchronized (STORES) {
            synchronized (this) {
                openRealms.remove(realm);
                // An in-memory Realm loses its data when its last instance is closed.
                if (openRealms.isEmpty() && inMemory) {
                    STORES.remove(path);
                }
            }
        }
    }

    static boolean delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                return false;
            }
            synchronized (store) {
                if (!store.openRealms.isEmpty()) {
                    throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + store.name);
                }
            }
            STORES.remove(configuration.getPath());
            return true;
        }
    }

    // ---- schema ----

    static final class Schema {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Schema(Class<?> type) {
            this.type = type;
        }
    }

    Schema schema(Class<?> type) {
        return schemaOf(type);
    }

    static Schema schemaOf(Class<?> type) {
        synchronized (SCHEMAS) {
            Schema schema = SCHEMAS.get(type);
            if (schema == null) {
                schema = new Schema(type);
                for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Only static, transient and synthetic fields are skipped. A field
                        // carrying Realm's @Ignore annotation is still stored, copied, snapshotted
                        // and compared here, unlike Realm, which leaves such fields out of the
                        // schema.
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                                || schema.byName.containsKey(field.getName())) {
                            continue;
                        }
                        field.setAccessible(true);
                        schema.fields.add(field);
                        schema.byName.put(field.getName(), field);
                        if (field.isAnnotationPresent(PrimaryKey.class)) {
                            schema.primaryKey = field;
                        }
                    }
                }
                SCHEMAS.put(type, schema);
            }
            return schema;
        }
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            // setAccessible lets a private or package-private no-argument constructor work as
            // well, unlike Realm, which requires model classes to declare a public one.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName() + " (a public no-argument constructor is needed)", e);
        }
    }

    // ---- reading ----

    synchronized long version() {
        return version;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> table(Class<E> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    synchronized RealmObject findByPrimaryKey(Class<?> type, Object key) {
        Schema schema = schema(type);
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            return null;
        }
        for (RealmObject object : table) {
            if (RealmQuery.sameValue(read(schema.primaryKey, object), key)) {
                return object;
            }
        }
        return null;
    }

    // ---- transactions ----

    void beginTransaction() {
        writeLock.lock();
        if (writeLock.getHoldCount() == 1) {
            synchronized (this) {
                snapshot = new Snapshot();
            }
        }
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void commitTransaction() {
        checkInTransaction();
        List<Runnable> notifications = new ArrayList<>();
        try {
            if (writeLock.getHoldCount() == 1) {
                synchronized (this) {
                    Map<Object, Boolean> changed = snapshot.changedObjects();
                    adoptUnmanaged(changed);
                    boolean tablesChanged = snapshot.tablesChanged();
                    snapshot = null;
                    version++;
                    advanceOpenRealms();
                    if (!changed.isEmpty() || tablesChanged) {
                        notifications = collectNotifications(changed);
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
        // Listeners of threads without a looper are called here, on the committing thread.
        for (Runnable notification : notifications) {
            notification.run();
        }
    }

    void cancelTransaction() {
        checkInTransaction();
        try {
            if (writeLock.getHoldCount() == 1) {
                synchronized (this) {
                    snapshot.restore();
                    snapshot = null;
                    version++;
                    advanceOpenRealms();
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    // ---- writing ----

    <E extends RealmObject> E copyIn(E object, boolean update) {
        synchronized (this) {
            return copyIn(object, update, new IdentityHashMap<Object, Object>());
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object.realm$store == this && !object.realm$removed) {
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Class<E> type = (Class<E>) object.getClass();
        Schema schema = schema(type);
        E target = null;
        if (schema.primaryKey != null) {
            Object key = read(schema.primaryKey, object);
            target = (E) findByPrimaryKey(type, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + type.getSimpleName());
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(type);
        }
        done.put(object, target);
        for (Field field : schema.fields) {
            Object value = read(field, object);
            Object current = read(field, target);
            if (!isNew && current instanceof RealmList && ((RealmList<?>) current).store == this
                    && (value == null || value instanceof List)) {
                // A stored list is refilled in place, so that holders of it see the new content.
                List<Object> values = value == null ? new ArrayList<>() : new ArrayList<>((List<Object>) value);
                RealmList<Object> list = (RealmList<Object>) current;
                list.items.clear();
                for (Object item : values) {
                    list.items.add(copyValueIn(item, update, done));
                }
            } else {
                write(field, target, copyFieldIn(field, value, update, done));
            }
        }
        if (isNew) {
            List<RealmObject> table = tables.get(type);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(type, table);
            }
            table.add(target);
            target.realm$store = this;
            target.realm$removed = false;
        }
        version++;
        return target;
    }

    /**
     * Unmanaged objects or lists that the transaction set on stored objects through their setters
     * are copied in, as Realm's managed setters do.
     */
    @SuppressWarnings("unchecked")
    private void adoptUnmanaged(Map<Object, Boolean> changed) {
        for (Object object : new ArrayList<>(changed.keySet())) {
            RealmObject stored = (RealmObject) object;
            if (stored.realm$removed || stored.realm$store != this) {
                continue;
            }
            for (Field field : schema(stored.getClass()).fields) {
                Object value = read(field, stored);
                if (value instanceof RealmObject && ((RealmObject) value).realm$store != this) {
                    write(field, stored, copyValueIn(value, true, new IdentityHashMap<Object, Object>()));
                } else if (RealmList.class.isAssignableFrom(field.getType())) {
                    RealmList<Object> list = (RealmList<Object>) value;
                    if (list == null || list.store != this) {
                        write(field, stored, copyFieldIn(field, list, true, new IdentityHashMap<Object, Object>()));
                    } else {
                        for (int i = 0; i < list.items.size(); i++) {
                            Object item = list.items.get(i);
                            if (item instanceof RealmObject && ((RealmObject) item).realm$store != this) {
                                list.items.set(i, copyValueIn(item, true, new IdentityHashMap<Object, Object>()));
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object copyFieldIn(Field field, Object value, boolean update, IdentityHashMap<Object, Object> done) {
        if (RealmList.class.isAssignableFrom(field.getType())) {
            // A stored object's list is never null, as with Realm's managed lists.
            RealmList<Object> list = new RealmList<>();
            if (value != null) {
                for (Object item : (List<Object>) value) {
                    list.items.add(copyValueIn(item, update, done));
                }
            }
            list.store = this;
            return list;
        }
        return copyValueIn(value, update, done);
    }

    private Object copyValueIn(Object value, boolean update, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmObject) {
            return copyIn((RealmObject) value, update, done);
        }
        return copyValue(value);
    }

    static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** Deep, detached copy of a stored object; links are copied too, cycles kept. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyOut(E object, IdentityHashMap<Object, Object> done) {
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : schema(object.getClass()).fields) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = copyOut((RealmObject) value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) value) {
                    list.items.add(item instanceof RealmObject ? copyOut((RealmObject) item, done) : copyValue(item));
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            write(field, copy, value);
        }
        return copy;
    }

    /** Deletes the objects; links to them become null and lists drop them. */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        IdentityHashMap<Object, Boolean> deleted = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            if (object.realm$store != this || object.realm$removed) {
                continue;
            }
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        break;
                    }
                }
            }
            object.realm$removed = true;
            deleted.put(object, Boolean.TRUE);
        }
        if (deleted.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                for (Field field : schema(object.getClass()).fields) {
                    Object value = read(field, object);
                    if (value instanceof RealmObject && deleted.containsKey(value)) {
                        write(field, object, null);
                    } else if (value instanceof RealmList) {
                        List<?> items = ((RealmList<?>) value).items;
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (deleted.containsKey(items.get(i))) {
                                items.remove(i);
                            }
                        }
                    }
                }
            }
        }
        version++;
    }

    synchronized void delete(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table != null) {
            delete(new ArrayList<>(table));
        }
    }

    synchronized void deleteAll() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.realm$removed = true;
            }
            table.clear();
        }
        version++;
    }

    // ---- snapshot of a transaction ----

    private final class Snapshot {
        private final Map<Class<?>, List<RealmObject>> tableCopies = new HashMap<>();
        private final IdentityHashMap<Object, Object[]> values = new IdentityHashMap<>();

        Snapshot() {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                tableCopies.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    values.put(object, readAll(object));
                }
            }
        }

        private Object[] readAll(RealmObject object) {
            List<Field> fields = schema(object.getClass()).fields;
            Object[] result = new Object[fields.size()];
            for (int i = 0; i < result.length; i++) {
                Object value = read(fields.get(i), object);
                result[i] = value instanceof RealmList ? new ListState((RealmList<?>) value) : copyValue(value);
            }
            return result;
        }

        private boolean sameValues(Object[] before, Object[] now) {
            for (int i = 0; i < before.length; i++) {
                Object a = before[i];
                Object b = now[i];
                if (a == b) {
                    continue;
                }
                if (a instanceof ListState && b instanceof ListState) {
                    ListState x = (ListState) a;
                    ListState y = (ListState) b;
                    if (x.list != y.list || !sameItems(x.items, y.items)) {
                        return false;
                    }
                } else if (a == null || b == null || a instanceof RealmObject || b instanceof RealmObject
                        || !java.util.Objects.deepEquals(a, b)) {
                    return false;
                }
            }
            return true;
        }

        boolean tablesChanged() {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                List<RealmObject> before = tableCopies.get(entry.getKey());
                if (before == null ? !entry.getValue().isEmpty() : !sameItems(before, entry.getValue())) {
                    return true;
                }
            }
            return false;
        }

        /** Objects that were added, deleted or written during the transaction. */
        Map<Object, Boolean> changedObjects() {
            IdentityHashMap<Object, Boolean> changed = new IdentityHashMap<>();
            for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                RealmObject object = (RealmObject) entry.getKey();
                if (object.realm$removed || !sameValues(entry.getValue(), readAll(object))) {
                    changed.put(object, Boolean.TRUE);
                }
            }
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    if (!values.containsKey(object)) {
                        changed.put(object, Boolean.TRUE);
                    }
                }
            }
            return changed;
        }

        @SuppressWarnings("unchecked")
        void restore() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    if (!values.containsKey(object)) {
                        object.realm$store = null;
                        object.realm$removed = false;
                    }
                }
            }
            tables.clear();
            tables.putAll(tableCopies);
            for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                RealmObject object = (RealmObject) entry.getKey();
                object.realm$removed = false;
                List<Field> fields = schema(object.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    Object saved = entry.getValue()[i];
                    if (saved instanceof ListState) {
                        ListState state = (ListState) saved;
                        RealmList<Object> list = (RealmList<Object>) state.list;
                        list.items.clear();
                        list.items.addAll(state.items);
                        write(fields.get(i), object, list);
                    } else {
                        write(fields.get(i), object, saved);
                    }
                }
            }
        }
    }

    /** A list field as it was: the list itself and its items. */
    private static final class ListState {
        final RealmList<?> list;
        final List<Object> items;

        ListState(RealmList<?> list) {
            this.list = list;
            this.items = new ArrayList<Object>(list.items);
        }
    }

    private static boolean sameItems(List<?> a, List<?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) != b.get(i)) {
                return false;
            }
        }
        return true;
    }

    // ---- change listeners ----

    /** A listener with the thread (and looper) it was added on. */
    static final class Registration {
        final Object target;
        final RealmChangeListener<Object> listener;
        final Looper looper;
        final Thread thread;
        /** For results: the items last reported, to tell whether they changed. */
        List<Object> lastItems;

        @SuppressWarnings("unchecked")
        Registration(Object target, RealmChangeListener<?> listener) {
            this.target = target;
            this.listener = (RealmChangeListener<Object>) listener;
            this.looper = Looper.myLooper();
            this.thread = Thread.currentThread();
        }
    }

    synchronized void addObjectListener(RealmObject object, RealmChangeListener<?> listener) {
        objectListeners.add(new Registration(object, listener));
    }

    synchronized void removeObjectListener(RealmObject object, RealmChangeListener<?> listener) {
        for (int i = objectListeners.size() - 1; i >= 0; i--) {
            Registration registration = objectListeners.get(i);
            if (registration.target == object && registration.listener == listener) {
                objectListeners.remove(i);
            }
        }
    }

    synchronized boolean isRegistered(Registration registration) {
        if (objectListeners.contains(registration)) {
            return true;
        }
        for (Realm realm : openRealms) {
            if (realm.hasRegistration(registration)) {
                return true;
            }
        }
        return false;
    }

    /** Lets every open instance reach the new version, on its own thread (before its listeners run). */
    private void advanceOpenRealms() {
        for (Realm realm : openRealms) {
            realm.advance(version);
        }
    }

    /** Decides, at commit time, which listeners to call, and how to reach their threads. */
    private List<Runnable> collectNotifications(Map<Object, Boolean> changed) {
        List<Runnable> direct = new ArrayList<>();
        List<Registration> due = new ArrayList<>();
        for (Realm realm : openRealms) {
            for (Registration registration : realm.registrations()) {
                if (registration.target instanceof RealmResults) {
                    RealmResults<?> results = (RealmResults<?>) registration.target;
                    List<Object> items = results.evaluate();
                    if (!sameItems(items, registration.lastItems) || touches(items, changed)) {
                        registration.lastItems = items;
                        due.add(registration);
                    }
                } else {
                    due.add(registration);
                }
            }
        }
        for (int i = objectListeners.size() - 1; i >= 0; i--) {
            Registration registration = objectListeners.get(i);
            RealmObject object = (RealmObject) registration.target;
            if (changed.containsKey(object) || touches(Collections.<Object>singletonList(object), changed)) {
                due.add(registration);
            }
            if (object.realm$removed) {
                objectListeners.remove(i);
            }
        }
        for (final Registration registration : due) {
            final boolean removedObject = registration.target instanceof RealmObject && ((RealmObject) registration.target).realm$removed;
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    if (removedObject || isRegistered(registration)) {
                        registration.listener.onChange(registration.target);
                    }
                }
            };
            if (registration.looper != null) {
                new Handler(registration.looper).post(call);
            } else if (registration.thread == Thread.currentThread()) {
                direct.add(call);
            }
        }
        return direct;
    }

    /**
     * Whether any of the objects, or an object they reach through their links (a few links deep,
     * as Realm checks), changed.
     */
    private boolean touches(List<Object> objects, Map<Object, Boolean> changed) {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (Object object : objects) {
            if (touches(object, changed, LINK_DEPTH, seen)) {
                return true;
            }
        }
        return false;
    }

    private static final int LINK_DEPTH = 4;

    private boolean touches(Object object, Map<Object, Boolean> changed, int depth, Set<Object> seen) {
        if (changed.containsKey(object)) {
            return true;
        }
        if (depth == 0 || !seen.add(object)) {
            return false;
        }
        for (Field field : schema(object.getClass()).fields) {
            Object value = read(field, object);
            if (value instanceof RealmObject && touches(value, changed, depth - 1, seen)) {
                return true;
            }
            if (value instanceof RealmList) {
                for (Object item : ((RealmList<?>) value).items) {
                    if (touches(item, changed, depth - 1, seen)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
