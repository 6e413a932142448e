/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): JSON object text to a map. */
package org.gardavan.datax.translator;

import java.util.Map;

import com.google.gson.JsonParser;

import org.gardavan.datax.util.json.JsonConvertor;

public abstract class Map2JsonUtils {
    /** Nested objects become maps, arrays lists, numbers Long or Double. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> json2Map(String json) {
        return (Map<String, Object>) JsonConvertor.toJavaValue(JsonParser.parseString(json).getAsJsonObject());
    }
}
