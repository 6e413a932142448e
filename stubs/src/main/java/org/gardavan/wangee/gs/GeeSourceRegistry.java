/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): the sources a dispatcher may hand tasks
   to, in the order they joined. */
package org.gardavan.wangee.gs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeeSourceRegistry {
    protected final Map<String, GeeSource> geeSources = new LinkedHashMap<>();

    public synchronized void registGeeSource(GeeSource geeSource) {
        geeSources.put(geeSource.getSourceId(), geeSource);
    }

    public synchronized GeeSource unregistGeeSource(String sourceId) {
        return geeSources.remove(sourceId);
    }

    public synchronized List<GeeSource> getGeeSources() {
        return new ArrayList<>(geeSources.values());
    }
}
