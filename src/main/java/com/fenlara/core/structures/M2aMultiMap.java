package com.fenlara.core.structures;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A map from a key to the set of the elements put under it, in insertion order; an element put
 * twice under one key is kept once.
 */
public class M2aMultiMap<K, V> {
    private final LinkedHashMap<K, LinkedHashSet<V>> map = new LinkedHashMap<>();

    public void putElement(K key, V value) {
        LinkedHashSet<V> values = map.get(key);
        if (values == null) {
            values = new LinkedHashSet<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * The elements put under key, or null when none was.
     */
    public LinkedHashSet<V> get(K key) {
        return map.get(key);
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
