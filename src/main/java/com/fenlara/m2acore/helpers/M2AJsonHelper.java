/*
 * Turns a list into a JSON array string with a fresh default Gson.
 */
package com.fenlara.m2acore.helpers;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON of app objects.
 */
public class M2AJsonHelper {

    public static <T> String buildJsonStringFromItems(List<T> items) {
        return new Gson().toJson(items);
    }
}
