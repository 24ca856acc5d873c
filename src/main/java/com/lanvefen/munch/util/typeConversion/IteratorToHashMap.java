/*
 * Copies key-value pairs into a new HashMap; when keys repeat, the later pair's value replaces the
 * earlier one.
 */
package com.lanvefen.munch.util.typeConversion;

import java.util.HashMap;

import org.apache.crunch.Pair;

public class IteratorToHashMap {
    public static <K, V> HashMap<K, V> convert(Iterable<Pair<K, V>> pairs) {
        HashMap<K, V> map = new HashMap<K, V>();
        for (Pair<K, V> pair : pairs) {
            map.put(pair.first(), pair.second());
        }
        return map;
    }
}
