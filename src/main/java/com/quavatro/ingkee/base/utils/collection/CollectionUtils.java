/*
 * Static helpers: a read-only map built from key/value pairs in call order, an emptiness test that
 * also accepts null, and an eager transform of a list into a new list.
 */
package com.quavatro.ingkee.base.utils.collection;

import android.util.Pair;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class CollectionUtils {
    private CollectionUtils() {
        throw new AssertionError();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
        // LinkedHashMap keeps the pairs' order, and a repeated key keeps its first position but
        // takes the later value, so pairs a=1, b=2, a=3 give {a=3, b=2}; only keys go through
        // checkNotNull.
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> pair : pairs) {
            map.put(Preconditions.checkNotNull(pair.first), pair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <V> boolean isEmpty(Collection<V> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <F, T> List<T> map(List<F> fromList, Func1<? super F, T> fn) {
        // The list is sized to the input so it never regrows, and the output order matches the
        // input order.
        List<T> result = new ArrayList<>(fromList.size());
        for (F fItem : fromList) {
            result.add(fn.call(fItem));
        }
        return result;
    }

    public static <K, V> Pair<K, V> pair(K k, V v) {
        return Pair.create(Preconditions.checkNotNull(k), v);
    }
}
