package com.fenlara.lib.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The sort order the user picked for each list, by list key, for this run of the app.
 */
public class ConfigManager {
    private static ConfigManager instance;

    private final Map<String, Integer> sortByKey = new HashMap<>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setSort(String key, int sort) {
        sortByKey.put(key, sort);
    }
}
