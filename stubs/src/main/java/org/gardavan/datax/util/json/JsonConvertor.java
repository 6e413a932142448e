/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): converts Gson trees to plain Java
   values (maps, lists, strings, numbers, booleans) and back to text. */
package org.gardavan.datax.util.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public abstract class JsonConvertor {
    protected static final Gson GSON = new Gson();

    /** Object -> Map&lt;String,Object&gt;, array -> List, primitive -> String/Number/Boolean; null or blank -> null. */
    public static Object fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return toJavaValue(JsonParser.parseString(json));
    }

    public static Object toJavaValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return getJsonValue(element.getAsJsonPrimitive());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(toJavaValue(e));
            }
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
            map.put(entry.getKey(), toJavaValue(entry.getValue()));
        }
        return map;
    }

    public static double[] getDoubleArray(JsonArray jsonArray) {
        double[] values = new double[jsonArray.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = jsonArray.get(i).getAsDouble();
        }
        return values;
    }

    /** Boolean, String, or a number: Long when integral, Double otherwise. */
    public static Object getJsonValue(JsonPrimitive jsonPrimitive) {
        if (jsonPrimitive.isBoolean()) {
            return jsonPrimitive.getAsBoolean();
        }
        if (jsonPrimitive.isString()) {
            return jsonPrimitive.getAsString();
        }
        String text = jsonPrimitive.getAsString();
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                // too large for a long
            }
        }
        return jsonPrimitive.getAsDouble();
    }

    /** Compact JSON text. */
    public static String toString(JsonElement jsonElement) {
        return GSON.toJson(jsonElement);
    }
}
