// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

import java.util.ArrayList;

/**
 * The objects a query matched, in store order. These are the stored objects themselves, so a
 * change made to them inside a write transaction stays; it is a snapshot, not a live view.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
        super();
    }
}
