/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a unit carrying named tags. */
package org.gardavan.base.lang;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaggerUnit<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Map<String, T> tags = new LinkedHashMap<String, T>();

    public TaggerUnit() {
    }

    /** The live map of tags; changes to it change the unit. */
    public Map<String, T> getAllTags() {
        return tags;
    }

    public T getTag(String name) {
        return tags.get(name);
    }

    public void addTag(String name, T value) {
        tags.put(name, value);
    }
}
