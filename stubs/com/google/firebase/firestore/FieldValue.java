// Stand-in for Cloud Firestore's FieldValue, which is not served: only the numeric increment the
// app uses, applied by DocumentReference.update; written for this project.
package com.google.firebase.firestore;

public abstract class FieldValue {

    FieldValue() {
    }

    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    static final class Increment extends FieldValue {
        private final long operand;

        Increment(long operand) {
            this.operand = operand;
        }

        /** As in Firestore: integers add as a long, a floating stored value as a double, and a missing or non-numeric field becomes the operand. */
        Object applyTo(Object current) {
            if (current instanceof Double || current instanceof Float) {
                return ((Number) current).doubleValue() + operand;
            }
            if (current instanceof Number) {
                return ((Number) current).longValue() + operand;
            }
            return operand;
        }
    }
}
