// Stand-in for Cloud Firestore's DocumentReference, which is not served: set and update act on the
// in-memory documents of FirebaseFirestore; written for this project.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document with the fields of a Map (or of an object, read through Gson). */
    public Task<Void> set(Object data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        Map<String, Object> fields = new HashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                fields.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            Gson gson = new Gson();
            fields.putAll(gson.<Map<String, Object>>fromJson(gson.toJsonTree(data),
                    new TypeToken<Map<String, Object>>() { }.getType()));
        }
        synchronized (FirebaseFirestore.STORE) {
            FirebaseFirestore.documentsOf(collectionPath).put(id, fields);
        }
        return Tasks.forResult(null);
    }

    /** Sets one field, or applies a FieldValue.increment; a missing document gives a failed task. */
    public Task<Void> update(String field, Object value) {
        synchronized (FirebaseFirestore.STORE) {
            Map<String, Object> fields = FirebaseFirestore.documentsOf(collectionPath).get(id);
            if (fields == null) {
                return Tasks.forException(new IllegalStateException(
                        "NOT_FOUND: No document to update: " + collectionPath + "/" + id));
            }
            if (value instanceof FieldValue.Increment) {
                fields.put(field, ((FieldValue.Increment) value).applyTo(fields.get(field)));
            } else {
                fields.put(field, value);
            }
        }
        return Tasks.forResult(null);
    }
}
