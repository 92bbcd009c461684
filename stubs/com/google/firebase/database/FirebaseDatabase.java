// Stand-in for Firebase Realtime Database: one in-process tree per database URL. Values are stored
// as Firebase stores them (maps, plain objects by their public fields and getters, whole numbers
// as Long, empty nodes dropped); value listeners get the node at once and after each change, on
// the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        // Characters such as '.', '#', '$', '[' and ']' in the path are not rejected in this stub,
        // unlike Firebase, which throws a DatabaseException for an invalid path.
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    synchronized void set(String path, Object value) {
        root = put(root, segments(path), 0, toTree(value));
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String listened = entry.getValue();
            if (within(listened, path) || within(path, listened)) {
                deliver(entry.getKey(), listened);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(listener, path);
    }

    private void deliver(ValueEventListener listener, String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(toTree(node));
        mainHandler.post(() -> {
            synchronized (this) {
                if (!path.equals(listeners.get(listener))) {
                    return;
                }
            }
            listener.onDataChange(snapshot);
        });
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/+");
    }

    /** True when path lies at or under ancestor. */
    private static boolean within(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            map.remove(segments[index]);
        } else {
            map.put(segments[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Copies a value into the form Firebase keeps and hands back. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Float || value instanceof Double) || number == Math.rint(number) && !Double.isInfinite(number);
            return whole ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toTree(item));
            }
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // This stub turns a non-string key into a string with String.valueOf, unlike
                // Firebase, which throws a DatabaseException for a map whose keys are not strings.
                putNode(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // In this stub an array takes this branch and, with no public fields or getters of its
            // own, becomes null, which clears the node. Firebase instead throws a
            // DatabaseException for arrays.
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putNode(map, field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && method.getParameterCount() == 0
                            && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                        String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                        putNode(map, property, method.invoke(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNode(Map<String, Object> map, String key, Object value) {
        Object node = toTree(value);
        if (node != null) {
            map.put(key, node);
        }
    }
}
