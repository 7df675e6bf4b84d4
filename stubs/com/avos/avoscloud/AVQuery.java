// Stand-in for the cloud SDK (com.avos.avoscloud): a query over the in-process cloud store.
package com.avos.avoscloud;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equals = new LinkedHashMap<>();
    private final List<String> includes = new ArrayList<>();
    private List<AVQuery<T>> alternatives;
    /**
     * -1 means no limit in this stub, whereas the real SDK returns at most 100 results when no
     * limit is set.
     */
    private int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    /** Matches rows that any of the queries (all on one class) matches. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        query.alternatives = new ArrayList<>(queries);
        return query;
    }

    /** An AVObject value (a pointer) matches by class and objectId. */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        equals.put(key, value);
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<T> result = new ArrayList<>();
        synchronized (AVObject.STORE) {
            Map<String, Map<String, Object>> table = AVObject.STORE.get(className);
            if (table == null) {
                return result;
            }
            for (Map.Entry<String, Map<String, Object>> row : table.entrySet()) {
                if (limit >= 0 && result.size() >= limit) {
                    break;
                }
                if (matches(row.getValue())) {
                    result.add((T) AVObject.load(className, row.getKey(), includes));
                }
            }
        }
        return result;
    }

    /**
     * find() runs synchronously on the caller's thread here, not in the background as in the real
     * SDK; only the callback is posted to the main looper.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> list = null;
        AVException error = null;
        try {
            list = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> result = list;
        final AVException exception = error;
        AVObject.onMainThread(() -> callback.done(result, exception));
    }

    private boolean matches(Map<String, Object> row) {
        // A query built by or() ignores its own whereEqualTo conditions, unlike the real SDK,
        // which combines them with the alternatives.
        if (alternatives != null) {
            for (AVQuery<T> q : alternatives) {
                if (q.matches(row)) {
                    return true;
                }
            }
            return false;
        }
        for (Map.Entry<String, Object> e : equals.entrySet()) {
            if (!same(row.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object stored, Object wanted) {
        if (wanted instanceof AVObject) {
            if (!(stored instanceof AVObject)) {
                return false;
            }
            AVObject a = (AVObject) stored, b = (AVObject) wanted;
            return a.getClassName().equals(b.getClassName())
                    && a.getObjectId() != null && a.getObjectId().equals(b.getObjectId());
        }
        if (wanted instanceof Number && stored instanceof Number) {
            return new BigDecimal(stored.toString()).compareTo(new BigDecimal(wanted.toString())) == 0;
        }
        return wanted == null ? stored == null : wanted.equals(stored);
    }
}
