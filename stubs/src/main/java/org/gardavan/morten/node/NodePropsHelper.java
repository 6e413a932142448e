/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): node tags as text, in the form
   "k1:v1,v2;k2:v3,v4". */
package org.gardavan.morten.node;

import java.util.LinkedHashMap;
import java.util.Map;

public class NodePropsHelper {

    /**
     * "k1:v1,v2;k2:" gives {k1=[v1,v2], k2=[]}; blank text gives an empty map.
     */
    public static Map<String, String[]> string2Tags(String tagsString) {
        Map<String, String[]> tags = new LinkedHashMap<>();
        if (tagsString == null || tagsString.trim().isEmpty()) {
            return tags;
        }
        for (String entry : tagsString.split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            int index = entry.indexOf(':');
            String key = (index < 0 ? entry : entry.substring(0, index)).trim();
            String values = index < 0 ? "" : entry.substring(index + 1).trim();
            tags.put(key, values.isEmpty() ? new String[0] : trim(values.split(",")));
        }
        return tags;
    }

    public static String tags2String(Map<String, String[]> tags) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> entry : tags.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(entry.getKey()).append(':');
            if (entry.getValue() != null) {
                sb.append(String.join(",", entry.getValue()));
            }
        }
        return sb.toString();
    }

    private static String[] trim(String[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
