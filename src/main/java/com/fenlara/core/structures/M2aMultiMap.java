package com.fenlara.core.structures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A map from a key to the list of the elements put under it, in insertion order.
 */
public class M2aMultiMap<K, V> {
    private final LinkedHashMap<K, List<V>> map = new LinkedHashMap<>();

    public void putElement(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * The elements put under key, or null when none was.
     */
    public List<V> get(K key) {
        return map.get(key);
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
