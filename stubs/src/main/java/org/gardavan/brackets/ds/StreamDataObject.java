/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a channel of a stream service.
   Listeners are kept, but no message broker is reached here, so none is called. */
package org.gardavan.brackets.ds;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.brackets.ss.StreamServiceConnectionSettings;
import org.gardavan.datax.listener.DataListener;

public class StreamDataObject extends DataObject {
    protected StreamServiceConnectionSettings settings;

    protected Map<String, DataListener<String>> listeners = new ConcurrentHashMap<String, DataListener<String>>();

    public StreamDataObject(String channelUrl, StreamServiceConnectionSettings settings) {
        super(channelUrl, channelUrl, DataObjectType.STREAM);
        this.settings = settings;
    }

    /** filter is not applied: no message arrives here. */
    public void addDataListener(String listenerId, String filter, DataListener<String> listener) {
        listeners.put(listenerId, listener);
    }

    public void removeDataListener(String listenerId) {
        listeners.remove(listenerId);
    }

    public StreamServiceConnectionSettings getSettings() {
        return settings;
    }

    @Override
    public List<DataObject> getChildren(String namePattern, DataPage page) {
        return Collections.emptyList();
    }
}
