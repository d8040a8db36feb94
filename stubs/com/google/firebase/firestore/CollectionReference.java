// Stand-in for Cloud Firestore's CollectionReference, which is not served: a query over the whole
// in-memory collection that also hands out document references; written for this project.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(String collectionPath) {
        super(collectionPath);
    }

    /** A new document with a fresh 20-character id, as Firestore makes. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return new DocumentReference(collectionPath, id.toString());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        return new DocumentReference(collectionPath, documentPath);
    }
}
