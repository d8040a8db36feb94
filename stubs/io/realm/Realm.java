// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One open instance of the default Realm. Every instance shares one static in-memory store, kept
 * for the life of the process: per model class, the stored objects keyed by their @PrimaryKey
 * value (a class without one just appends), in insertion order.
 *
 * Queries hand out the stored objects themselves, so a change made to them inside a write
 * transaction stays; copyFromRealm hands out detached deep copies. Writes need a write
 * transaction; one thread writes at a time, and cancelling a transaction (or an exception in
 * executeTransaction) restores the store, and the stored objects' fields, as they were.
 */
public class Realm implements Closeable {

    static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();
    /** Held by the thread that is in a write transaction. */
    static final ReentrantLock WRITE_LOCK = new ReentrantLock();

    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;
    private boolean inTransaction;
    /** The buckets and each stored object's field values when the transaction began. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedBuckets;
    private IdentityHashMap<RealmObject, RealmObject> savedStates;

    /** Executed inside a write transaction by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {}

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        initialized = true;
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /** A new instance on the shared store; Realm.init(Context) must have been called. */
    public static synchronized Realm getDefaultInstance() {
        if (!initialized) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm();
    }

    /** Cancels an open transaction; the instance is unusable afterwards. Closing twice is harmless. */
    @Override
    public void close() {
        if (closed) return;
        if (inTransaction) cancelTransaction();
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        WRITE_LOCK.lock();
        inTransaction = true;
        try {
            synchronized (STORE) {
                savedBuckets = new HashMap<>();
                savedStates = new IdentityHashMap<>();
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> entry : STORE.entrySet()) {
                    savedBuckets.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
                    for (RealmObject object : entry.getValue().values()) savedStates.put(object, Models.deepCopy(object));
                }
            }
        } catch (RuntimeException e) {
            endTransaction();
            throw e;
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /** Puts back the objects stored, and their field values, as they were at beginTransaction. */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(savedBuckets);
            for (Map.Entry<RealmObject, RealmObject> entry : savedStates.entrySet()) {
                Models.copyFields(entry.getValue(), entry.getKey());
            }
        }
        endTransaction();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Commits when the block returns; cancels and rethrows when it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable t) {
            if (inTransaction) cancelTransaction();
            throw t;
        }
    }

    private void endTransaction() {
        inTransaction = false;
        savedBuckets = null;
        savedStates = null;
        WRITE_LOCK.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** A detached deep copy: later changes to it or to the stored object do not reach the other. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        synchronized (STORE) {
            return Models.deepCopy(realmObject);
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) copies.add(copyFromRealm(object));
        return copies;
    }

    /** The stored objects of a class, in store order (the list is a snapshot; the objects are not). */
    <E extends RealmObject> List<E> stored(Class<E> clazz) {
        checkOpen();
        List<E> objects = new ArrayList<>();
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> bucket = STORE.get(clazz);
            if (bucket != null) for (RealmObject object : bucket.values()) objects.add(clazz.cast(object));
        }
        return objects;
    }

    /**
     * Reads a JSON array of objects whose keys are Java field names. Each object updates in place
     * the stored object with the same primary key (fields it leaves out keep their value; nested
     * list items with the same primary key as an old item are updated in place too), or else is
     * stored as a new object. The stream is read to its end but not closed.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, InputStream inputStream) {
        checkInTransaction();
        try {
            JSONArray array = new JSONArray(readAll(inputStream));
            synchronized (STORE) {
                LinkedHashMap<Object, RealmObject> bucket = bucket(clazz);
                Field pk = Models.primaryKey(clazz);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Object key = Models.jsonKey(clazz, json);
                    RealmObject existing = key == null ? null : bucket.get(key);
                    if (existing != null) {
                        Models.fill(existing, json);
                        continue;
                    }
                    RealmObject created = clazz.cast(Models.fromJson(clazz, json, null));
                    bucket.put(pk == null ? new Object() : Models.get(created, pk), created);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Could not import " + clazz.getSimpleName() + " objects from JSON", e);
        }
    }

    /** Stores a copy of the object, replacing (in place) the stored one with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        synchronized (STORE) {
            RealmObject copy = Models.deepCopy(object);
            LinkedHashMap<Object, RealmObject> bucket = bucket(copy.getClass());
            Field pk = Models.primaryKey(copy.getClass());
            Object key = pk == null ? new Object() : Models.get(copy, pk);
            RealmObject existing = bucket.get(key);
            if (existing != null) Models.copyFields(copy, existing);
            else bucket.put(key, copy);
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        for (RealmObject object : objects) insertOrUpdate(object);
    }

    /** Removes every stored object of every class. */
    public void deleteAll() {
        checkInTransaction();
        synchronized (STORE) {
            STORE.clear();
        }
    }

    /** RealmObject.deleteFromRealm: removes that very stored object. */
    static void delete(RealmObject object) {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> bucket = STORE.get(object.getClass());
            if (bucket != null && bucket.values().removeIf(stored -> stored == object)) return;
        }
        throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
    }

    private static LinkedHashMap<Object, RealmObject> bucket(Class<?> clazz) {
        return STORE.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }
}
