// Stand-in for Realm Java written for this project: a working in-memory replacement, because
// io.realm:realm-android-library cannot run on the JVM.
package io.realm;

import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reflection over model classes: their stored fields (every non-static, non-transient field,
 * public or private, of the class and its superclasses below RealmObject), deep copies, and
 * filling from JSON by Java field name.
 */
final class Models {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private Models() {
    }

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int modifiers = f.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }

    /** The @PrimaryKey field, or null when the class has none. */
    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a no-argument constructor: " + clazz.getName(), e);
        }
    }

    /** Shallow: makes `to` hold the very values of `from` (same class). */
    static void copyFields(Object from, Object to) {
        for (Field f : fields(from.getClass())) set(to, f, get(from, f));
    }

    /** A detached copy; nested model objects, lists and dates are copied too. */
    @SuppressWarnings("unchecked")
    static <T> T deepCopy(T object) {
        T copy = (T) newInstance(object.getClass());
        for (Field f : fields(object.getClass())) set(copy, f, copyValue(get(object, f), f.getType()));
        return copy;
    }

    private static Object copyValue(Object value, Class<?> type) {
        if (value == null) {
            // Realm never hands out a null list field.
            return type != null && RealmList.class.isAssignableFrom(type) ? new RealmList<>() : null;
        }
        if (value instanceof RealmObject) return deepCopy(value);
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof Collection) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (Collection<?>) value) list.add(copyValue(item, null));
            return list;
        }
        return value;
    }

    /** The primary key value that json gives for clazz, or null when clazz has none or json lacks it. */
    static Object jsonKey(Class<?> clazz, JSONObject json) throws JSONException {
        Field pk = primaryKey(clazz);
        return pk == null || !json.has(pk.getName()) ? null : convert(json.get(pk.getName()), pk.getType());
    }

    /**
     * Updates in place the candidate with the same primary key as json, or else builds a new
     * object from json. Fields that json leaves out keep their value.
     */
    static Object fromJson(Class<?> clazz, JSONObject json, Collection<?> candidates) throws JSONException {
        Object key = jsonKey(clazz, json);
        if (key != null && candidates != null) {
            Field pk = primaryKey(clazz);
            for (Object candidate : candidates) {
                if (candidate != null && candidate.getClass() == clazz && Objects.equals(get(candidate, pk), key)) {
                    fill(candidate, json);
                    return candidate;
                }
            }
        }
        Object created = newInstance(clazz);
        fill(created, json);
        for (Field f : fields(clazz)) {
            if (get(created, f) == null && RealmList.class.isAssignableFrom(f.getType())) set(created, f, new RealmList<>());
        }
        return created;
    }

    /** Sets the fields that json names (by Java field name); the others keep their value. */
    static void fill(Object target, JSONObject json) throws JSONException {
        for (Field f : fields(target.getClass())) {
            if (!json.has(f.getName())) continue;
            Object raw = json.get(f.getName());
            Object old = get(target, f);
            Object value;
            if (RealmObject.class.isAssignableFrom(f.getType())) {
                value = raw == JSONObject.NULL ? null
                        : fromJson(f.getType(), (JSONObject) raw, old == null ? null : Collections.singletonList(old));
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                value = listFromJson(elementType(f), raw, (Collection<?>) old);
            } else {
                value = convert(raw, f.getType());
            }
            set(target, f, value);
        }
    }

    private static RealmList<Object> listFromJson(Class<?> type, Object raw, Collection<?> old) throws JSONException {
        RealmList<Object> list = new RealmList<>();
        if (raw == JSONObject.NULL) return list;
        JSONArray array = (JSONArray) raw;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            list.add(RealmObject.class.isAssignableFrom(type) ? fromJson(type, (JSONObject) item, old) : convert(item, type));
        }
        return list;
    }

    private static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) return (Class<?>) argument;
        }
        throw new IllegalArgumentException("RealmList field needs a concrete element type: " + field);
    }

    /** A JSON value as a value of the given field type. */
    static Object convert(Object raw, Class<?> type) {
        if (raw == null || raw == JSONObject.NULL) {
            if (type.isPrimitive()) throw new IllegalArgumentException("JSON null for a field of type " + type);
            return null;
        }
        if (type == String.class) return raw.toString();
        if (type == int.class || type == Integer.class) return number(raw).intValue();
        if (type == long.class || type == Long.class) return number(raw).longValue();
        if (type == double.class || type == Double.class) return number(raw).doubleValue();
        if (type == float.class || type == Float.class) return number(raw).floatValue();
        if (type == boolean.class || type == Boolean.class) {
            return raw instanceof Boolean ? raw : Boolean.parseBoolean(raw.toString());
        }
        if (type == Date.class) return date(raw);
        throw new IllegalArgumentException("Unsupported field type for JSON: " + type.getName());
    }

    private static Number number(Object raw) {
        return raw instanceof Number ? (Number) raw : new BigDecimal(raw.toString().trim());
    }

    /** Milliseconds since the epoch, as a number, a string, or "/Date(ms)/". */
    private static Date date(Object raw) {
        if (raw instanceof Number) return new Date(((Number) raw).longValue());
        String text = raw.toString().trim();
        if (text.startsWith("/Date(") && text.endsWith(")/")) text = text.substring(6, text.length() - 2);
        try {
            return new Date(Long.parseLong(text));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unsupported date in JSON: " + raw, e);
        }
    }
}
