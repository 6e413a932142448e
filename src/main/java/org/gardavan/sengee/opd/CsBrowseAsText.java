/*
 * Reflectively calls browseAsText(String, int, String) of WriterOperatorDescriptor with the map's
 * streamName, size and charset, and returns the text it produces.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsBrowseAsText
        extends AbstractMethodConfigSupporter<Map, String> {

    public CsBrowseAsText() {
        Class[] parameterTypes = { String.class, int.class, String.class };
        initialize(WriterOperatorDescriptor.class, "browseAsText",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object o, Map map) {
        String streamName = (String) map.get("streamName");
        Number size = (Number) map.get("size");
        String charset = (String) map.get("charset");
        // When no charset entry is given, UTF-8 is used; for example,
        // {"streamName":"out","size":5} becomes ("out", 5, "UTF-8").
        if (charset == null) {
            charset = "UTF-8";
        }
        try {
            return (String) method.invoke(o, streamName, size.intValue(),
                    charset);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()));
        }
    }
}
