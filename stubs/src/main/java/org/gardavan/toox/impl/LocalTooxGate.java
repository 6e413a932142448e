/* Stand-in for the org.gardavan.toox library (absent, not served by any registry): a tool gate running its functions in
   process. jsonParam is a JSON object of named arguments; the result is written as JSON.
     extractTime {text, lang?}                       -> [{text, start, end, time}] time expressions of the text
     getPlaceholders {text, prefix?, suffix?}        -> [name] placeholder names (default ${..})
     resolvePlaceholders {text, values, prefix?, suffix?} -> text with the known placeholders filled
     inferDataType {text}                            -> the data type the text stands for ("Integer", "Double"...)
     positionTime {time, interval}                   -> time moved by a time-position expression ("1d", "-2h")
     listFunctions {}                                -> {name: class} of the registered funcx functions */
package org.gardavan.toox.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.base.biztypes.TposExpression;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.funcx.main.FuncxRegister;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.toox.TooxGate;
import org.gardavan.txtx.time.TimeExtractor;
import org.gardavan.txtx.time.TimeSegment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocalTooxGate implements TooxGate {
    public interface TooxFunction {
        Object invoke(JsonObject params);
    }

    protected static final String TIME_FORMAT = DataTypeUtils.DEFAULT_DATETIME_FORMAT;

    protected final Gson gson = new GsonBuilder().setDateFormat(TIME_FORMAT).serializeNulls()
            .disableHtmlEscaping().create();
    protected final Map<String, TooxFunction> functions = new LinkedHashMap<String, TooxFunction>();

    public LocalTooxGate() {
        functions.put("extractTime", this::extractTime);
        functions.put("getPlaceholders", params -> PropertyPlaceholder.getPlaceholders(
                required(params, "text"), optional(params, "prefix", "${"), optional(params, "suffix", "}")));
        functions.put("resolvePlaceholders", this::resolvePlaceholders);
        functions.put("inferDataType", params -> DataTypeUtils.getType(required(params, "text")).getType());
        functions.put("positionTime", params -> DataTypeUtils.toDatetimeString(TposExpression.position(
                DataTypeUtils.createDatetime(required(params, "time"), null), required(params, "interval")),
                TIME_FORMAT));
        functions.put("listFunctions", params -> FuncxRegister.getAllFunctions());
    }

    @Override
    public String invoke(String function, String jsonParam) {
        TooxFunction tooxFunction = functions.get(function);
        if (tooxFunction == null) {
            throw new IllegalArgumentException(String.format("There is no toox function '%s'! Known functions: %s",
                    function, functions.keySet()));
        }
        JsonObject params = new JsonObject();
        if (jsonParam != null && !jsonParam.trim().isEmpty()) {
            JsonElement element = JsonParser.parseString(jsonParam);
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("The jsonParam of a toox function must be a JSON object!");
            }
            params = element.getAsJsonObject();
        }
        return gson.toJson(tooxFunction.invoke(params));
    }

    /** The names of the functions this gate knows. */
    public List<String> getFunctionNames() {
        return new ArrayList<String>(functions.keySet());
    }

    protected Object extractTime(JsonObject params) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (TimeSegment segment : TimeExtractor.extract(required(params, "text"), optional(params, "lang", null))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("text", segment.getText());
            item.put("start", segment.getStart());
            item.put("end", segment.getEnd());
            item.put("time", segment.getTime());
            result.add(item);
        }
        return result;
    }

    protected Object resolvePlaceholders(JsonObject params) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (params.has("values")) {
            // JSON primitives as their plain text (1 stays "1"), other values as JSON
            for (Map.Entry<String, JsonElement> entry : params.getAsJsonObject("values").entrySet()) {
                JsonElement value = entry.getValue();
                values.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return PropertyPlaceholder.resolvePlaceholders(required(params, "text"), values,
                optional(params, "prefix", "${"), optional(params, "suffix", "}"), true);
    }

    protected static String required(JsonObject params, String name) {
        JsonElement element = params.get(name);
        if (element == null || element.isJsonNull()) {
            throw new IllegalArgumentException(String.format("The parameter '%s' is required!", name));
        }
        return element.getAsString();
    }

    protected static String optional(JsonObject params, String name, String defaultValue) {
        JsonElement element = params.get(name);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }
}
