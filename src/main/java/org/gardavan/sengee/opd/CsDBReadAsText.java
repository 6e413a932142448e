/*
 * Reflectively calls readAsText(String, int) of DBReaderOperatorDescriptor, passing the streamName
 * entry as the table name together with the integer part of size, and returns the text.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsDBReadAsText
        extends AbstractMethodConfigSupporter<Map, String> {

    public CsDBReadAsText() {
        Class[] parameterTypes = { String.class, int.class };
        initialize(DBReaderOperatorDescriptor.class, "readAsText",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object o, Map map) {
        String tableName = (String) map.get("streamName");
        Number size = (Number) map.get("size");
        try {
            return (String) method.invoke(o, tableName, size.intValue());
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    t);
        }
    }
}
