// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on fields, by Java field name, all of which must hold. They are checked against the
 * stored objects when findFirst or findAll runs. As in Realm, an unknown field name, or a value
 * of the wrong kind for the field, throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Case-sensitive exact match; a null value matches a null field. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, String.class, v -> Objects.equals(v, value));
    }

    /** Works on int, long, short and byte fields (boxed or not). */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, Integer.class,
                v -> v == null ? value == null : value != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, Boolean.class, v -> Objects.equals(v, value));
    }

    /** Case-sensitive substring match; a null field or value matches nothing. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return condition(fieldName, String.class,
                v -> v != null && value != null && ((String) v).contains(value));
    }

    /** The first matching stored object in store order, or null. */
    public E findFirst() {
        for (E object : realm.stored(clazz)) {
            if (matches(object)) return object;
        }
        return null;
    }

    /** Every matching stored object, in store order. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : realm.stored(clazz)) {
            if (matches(object)) results.add(object);
        }
        return results;
    }

    private boolean matches(E object) {
        for (Predicate<E> condition : conditions) {
            if (!condition.test(object)) return false;
        }
        return true;
    }

    private RealmQuery<E> condition(String fieldName, Class<?> kind, Predicate<Object> test) {
        Field field = Models.field(clazz, fieldName);
        if (kindOf(field.getType()) != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is of type " + field.getType().getSimpleName() + ", not " + kind.getSimpleName());
        }
        conditions.add(object -> test.test(Models.get(object, field)));
        return this;
    }

    private static Class<?> kindOf(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return Boolean.class;
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
            return Integer.class;
        }
        return type;
    }
}
