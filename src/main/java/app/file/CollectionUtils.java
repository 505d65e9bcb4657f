/*
 * Null-tolerant helpers for collections, maps and arrays. A null collection or map counts as empty
 * with size 0, so callers can test, index, subtract and join without checking for null first.
 */
package app.file;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Unlike the collection overloads, there is no isEmpty for arrays; a null or zero-length array
     * gives false here.
     */
    public static <T> boolean isNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    /**
     * A null collection has size 0.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isValidIndex(int index, Collection<?> collection) {
        // A null collection has size 0, so every index is invalid for it, including 0.
        return index >= 0 && index < size(collection);
    }

    /**
     * Items of source that are not in remove, in source's order.
     */
    public static <T> List<T> subtract(Collection<T> source, Collection<T> remove) {
        // This is a fresh list, so neither input is changed; a null source gives an empty list.
        List<T> result = new ArrayList<>();
        if (source != null) {
            result.addAll(source);
        }
        if (remove != null) {
            // removeAll drops every equal occurrence, not just one: source [a, b, a] minus [a]
            // gives [b].
            result.removeAll(remove);
        }
        return result;
    }

    /**
     * Items joined by commas; a null collection gives an empty string.
     */
    public static String format(Collection<?> collection) {
        return collection == null ? "" : TextUtils.join(",", collection);
    }
}
