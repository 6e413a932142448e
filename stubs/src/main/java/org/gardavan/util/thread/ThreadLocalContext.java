/* Stand-in for the org.gardavan.util library (absent, not served by any registry): named values of the current
   thread (request user, space, token, locale, ...). */
package org.gardavan.util.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadLocalContext {
    private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

    public static Object getProperty(String key) {
        return PROPERTIES.get().get(key);
    }

    public static void setProperty(String key, Object value) {
        PROPERTIES.get().put(key, value);
    }

    public static Object removeProperty(String key) {
        Map<String, Object> properties = PROPERTIES.get();
        Object value = properties.remove(key);
        if (properties.isEmpty()) {
            PROPERTIES.remove();
        }
        return value;
    }
}
