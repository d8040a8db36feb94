// Stand-in for Cloud Firestore's Query, which is not served: equality filters and a limit run over
// the in-memory documents of FirebaseFirestore; written for this project.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final String collectionPath;
    private final List<String> fields;
    private final List<Object> values;
    private final long limit;

    Query(String collectionPath) {
        this(collectionPath, Collections.<String>emptyList(), Collections.emptyList(), -1L);
    }

    private Query(String collectionPath, List<String> fields, List<Object> values, long limit) {
        this.collectionPath = collectionPath;
        this.fields = fields;
        this.values = values;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<Object> newValues = new ArrayList<>(values);
        newFields.add(field);
        newValues.add(value);
        return new Query(collectionPath, newFields, newValues, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(collectionPath, fields, values, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (FirebaseFirestore.STORE) {
            for (Map.Entry<String, Map<String, Object>> document
                    : FirebaseFirestore.documentsOf(collectionPath).entrySet()) {
                if (limit >= 0 && found.size() >= limit) {
                    break;
                }
                if (matches(document.getValue())) {
                    found.add(new DocumentSnapshot(document.getKey(), new HashMap<>(document.getValue())));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < fields.size(); i++) {
            // Each field name is looked up as one literal key, so a dotted path such as a.b does
            // not reach into a nested map, unlike Firestore's whereEqualTo.
            if (!data.containsKey(fields.get(i)) || !sameValue(data.get(fields.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Numbers compare by value, as in Firestore (1 equals 1.0); anything else by equals. */
    private static boolean sameValue(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return Objects.equals(stored, wanted);
    }
}
