// Stand-in for the cloud SDK (com.avos.avoscloud): an object of a cloud class, kept in a small
// in-process store (one table per class name, rows keyed by objectId). Callbacks run on the main thread.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    /** class name -> objectId -> saved fields; an AVObject value is kept as a pointer (class + id). */
    static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();

    private final String className;
    private String objectId;
    final Map<String, Object> data = new LinkedHashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    /** Clears the store, the signed-in user and the issued SMS codes. */
    public static void reset() {
        synchronized (STORE) {
            STORE.clear();
        }
        AVUser.current = null;
        AVSMS.clear();
    }

    String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public AVObject getAVObject(String key) {
        Object v = data.get(key);
        return v instanceof AVObject ? (AVObject) v : null;
    }

    /** Writes the keys held by this object into its row; a new row gets an objectId. */
    void save() throws AVException {
        synchronized (STORE) {
            Map<String, Map<String, Object>> table = STORE.get(className);
            if (table == null) {
                table = new LinkedHashMap<>();
                STORE.put(className, table);
            }
            Map<String, Object> row;
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                row = new HashMap<>();
                table.put(objectId, row);
            } else {
                row = table.get(objectId);
                if (row == null) {
                    throw new AVException(101, "Object not found.");
                }
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Object v = e.getValue();
                if (v instanceof AVObject) {
                    AVObject o = (AVObject) v;
                    v = createWithoutData(o.className, o.objectId);
                }
                row.put(e.getKey(), v);
            }
        }
    }

    /** A copy of a saved row; pointers named in includes come back with their fields. */
    static AVObject load(String className, String objectId, List<String> includes) {
        Map<String, Object> row = STORE.containsKey(className) ? STORE.get(className).get(objectId) : null;
        if (row == null) {
            return null;
        }
        AVObject object = "_User".equals(className) ? new AVUser() : new AVObject(className);
        object.objectId = objectId;
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof AVObject) {
                AVObject p = (AVObject) v;
                AVObject full = includes.contains(e.getKey()) ? load(p.className, p.objectId, Collections.<String>emptyList()) : null;
                v = full != null ? full : createWithoutData(p.className, p.objectId);
            }
            object.data.put(e.getKey(), v);
        }
        return object;
    }

    /**
     * Unlike the real SDK, which saves over the network on a background thread, this stub writes
     * to the store synchronously on the calling thread. Only the callback is posted to the main
     * looper, and with no callback a failure is dropped.
     */
    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        if (callback != null) {
            onMainThread(() -> callback.done(result));
        }
    }

    public static void saveAll(List<? extends AVObject> objects) throws AVException {
        for (AVObject object : objects) {
            object.save();
        }
    }

    public static void saveAllInBackground(List<? extends AVObject> objects, final SaveCallback callback) {
        AVException error = null;
        try {
            saveAll(objects);
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        onMainThread(() -> callback.done(result));
    }

    /**
     * Rows are removed synchronously on the calling thread, unlike the real SDK's network delete.
     * The callback always receives null, even when an object had no row.
     */
    public static void deleteAllInBackground(List<? extends AVObject> objects, final DeleteCallback callback) {
        synchronized (STORE) {
            for (AVObject object : objects) {
                Map<String, Map<String, Object>> table = STORE.get(object.className);
                if (table != null) {
                    table.remove(object.objectId);
                }
            }
        }
        onMainThread(() -> callback.done(null));
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
