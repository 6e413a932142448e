/*
 * Reflectively calls readAsTextBySql(String, int) of DBReaderOperatorDescriptor with the sql entry
 * and the integer part of size, and returns the text it produces.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsDBReadAsTextBySql
        extends AbstractMethodConfigSupporter<Map, String> {

    public CsDBReadAsTextBySql() {
        Class[] parameterTypes = { String.class, int.class };
        initialize(DBReaderOperatorDescriptor.class, "readAsTextBySql",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object o, Map map) {
        String sql = (String) map.get("sql");
        Number size = (Number) map.get("size");
        try {
            return (String) method.invoke(o, sql, size.intValue());
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    t);
        }
    }
}
