// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

/**
 * Base class of the stored model classes. A model needs a no-argument constructor; its non-static
 * fields (public or private) are what gets stored, copied, queried and filled from JSON.
 */
public abstract class RealmObject {

    /**
     * Removes this object from the store. It must be an object handed out by a query (not a
     * detached copy), and the calling thread must be inside a write transaction.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
