// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model: of model objects, or of Integer/String/... values. An ordinary
 * ArrayList; stored objects never hold a null RealmList (an empty one instead), as in Realm.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
