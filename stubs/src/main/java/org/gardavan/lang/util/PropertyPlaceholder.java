/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): finds and fills placeholders such
   as ${name} (or with another prefix and suffix, e.g. @{name}) in a text. */
package org.gardavan.lang.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PropertyPlaceholder {
    public static final String DEFAULT_PREFIX = "${";
    public static final String DEFAULT_SUFFIX = "}";

    /** The names inside ${...}, in order of first appearance, without repeats. */
    public static List<String> getPlaceholders(String text) {
        return getPlaceholders(text, DEFAULT_PREFIX, DEFAULT_SUFFIX);
    }

    public static List<String> getPlaceholders(String text, String prefix, String suffix) {
        List<String> names = new ArrayList<String>();
        int start = text.indexOf(prefix);
        while (start != -1) {
            int end = text.indexOf(suffix, start + prefix.length());
            if (end == -1) {
                break;
            }
            String name = text.substring(start + prefix.length(), end);
            if (!names.contains(name)) {
                names.add(name);
            }
            start = text.indexOf(prefix, end + suffix.length());
        }
        return names;
    }

    /** Replaces each ${name} by String.valueOf(values.get(name)); unknown names are left as they are. */
    public static String resolvePlaceholders(String text, Map<String, ?> values) {
        return resolvePlaceholders(text, values, DEFAULT_PREFIX, DEFAULT_SUFFIX, true);
    }

    /**
     * Replaces each placeholder whose name is a key of values. A name that is not a key is left as it is
     * when ignoreUnresolvable, else IllegalArgumentException.
     */
    public static String resolvePlaceholders(String text, Map<String, ?> values, String prefix, String suffix,
            boolean ignoreUnresolvable) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start = text.indexOf(prefix);
        while (start != -1) {
            int end = text.indexOf(suffix, start + prefix.length());
            if (end == -1) {
                break;
            }
            String name = text.substring(start + prefix.length(), end);
            sb.append(text, from, start);
            if (values.containsKey(name)) {
                sb.append(String.valueOf(values.get(name)));
            } else if (ignoreUnresolvable) {
                sb.append(text, start, end + suffix.length());
            } else {
                throw new IllegalArgumentException(String.format("Could not resolve placeholder '%s' in '%s'!", name,
                        text));
            }
            from = end + suffix.length();
            start = text.indexOf(prefix, from);
        }
        sb.append(text.substring(from));
        return sb.toString();
    }
}
