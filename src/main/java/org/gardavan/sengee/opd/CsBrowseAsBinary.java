/*
 * Reflectively calls browseAsBinary(String, int) of StreamOutputDescriptor with the map's
 * streamName and the integer part of size, and returns the string it produces.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsBrowseAsBinary
        extends AbstractMethodConfigSupporter<Map, String> {

    public CsBrowseAsBinary() {
        Class[] parameterTypes = { String.class, int.class };
        initialize(StreamOutputDescriptor.class, "browseAsBinary",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object o, Map map) {
        String streamName = (String) map.get("streamName");
        Number size = (Number) map.get("size");
        try {
            return (String) method.invoke(o, streamName, size.intValue());
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()));
        }
    }
}
