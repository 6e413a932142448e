/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): JSON to and from objects with Gson. */
package org.gardavan.footstone.dizoo.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static <T> T fromJson(Class<T> clazz, String json) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The elements of a JSON array as a mutable list; null or empty JSON gives an empty list. */
    public static <T> List<T> toList(Class<T[]> arrayClass, String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<T>();
        }
        T[] array = GSON.fromJson(json, arrayClass);
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
