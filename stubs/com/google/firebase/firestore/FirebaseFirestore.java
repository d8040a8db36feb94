// Stand-in for Cloud Firestore, which is not served: documents live in memory, per collection, for
// the life of the process (static), so a document set here is found by a later query; written for
// this project. Every call completes at once as an already finished Task.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** collection name -> (document id -> fields); guarded by itself. Ids sort like Firestore's default order. */
    static final Map<String, TreeMap<String, Map<String, Object>>> STORE = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be null or empty.");
        }
        return new CollectionReference(collectionPath);
    }

    /** The documents of one collection, created when first asked for; callers hold STORE's lock. */
    static TreeMap<String, Map<String, Object>> documentsOf(String collectionPath) {
        TreeMap<String, Map<String, Object>> documents = STORE.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            STORE.put(collectionPath, documents);
        }
        return documents;
    }
}
