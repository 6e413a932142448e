/*
 * Previews rows returned by an SQL query. It parses the JSON params into a map and calls
 * previewBySql(String, int) of DBReaderOperatorDescriptor reflectively with the sql and size
 * entries. It returns the row set as JSON, or an empty string when the result is null.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsDBPreviewBySql
        extends AbstractMethodConfigSupporter<Map, PlRowSet> {

    public CsDBPreviewBySql() {
        Class[] parameterTypes = { String.class, int.class };
        initialize(DBReaderOperatorDescriptor.class, "previewBySql",
                parameterTypes);

    }

    @Override
    public String getSupportInfo(Object obj, String params) {
        Map p = null;
        // Without params the map is null and the sql lookup throws NullPointerException before the
        // invocation.
        if (params != null && !params.isEmpty()){
            p = gson.fromJson(params, (Type) paramClazz);
        }
        PlRowSet result = getSupportInfo(method, obj, p);
        if (result == null) {
            return "";
        }
        return gson.toJson(RowSetUtils.toJson(result));
    }

    @Override
    protected PlRowSet getSupportInfo(Method method, Object o, Map map) {
        String sql = (String) map.get("sql");
        // For example, {"sql":"select 1","size":10} yields previewBySql("select 1", 10), with
        // Gson's 10.0 truncated by intValue.
        Number limit = (Number) map.get("size");
        try {
            return (PlRowSet) method.invoke(o, sql, limit.intValue());
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    t);
        }
    }
}
