/*
 * Calls the no-argument parseColumnSetMetadata of DBReaderOperatorDescriptor by reflection and
 * returns the column set metadata converted to JSON through RowSetUtils, or an empty string when
 * the metadata is null. The params string is ignored.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsDBParseColumnSetMetadata extends
        AbstractMethodConfigSupporter<Map, ColumnSetMetadata> {

    public CsDBParseColumnSetMetadata() {
        initialize(DBReaderOperatorDescriptor.class,
                "parseColumnSetMetadata", null);
    }

    @Override
    public String getSupportInfo(Object obj, String params) {
        // A null map is passed because the target method takes no arguments, so params is never
        // parsed.
        ColumnSetMetadata columnSetMetadata = getSupportInfo(method, obj, null);
        if (columnSetMetadata == null) {
            return "";
        }
        return gson.toJson(RowSetUtils.toJson(columnSetMetadata));
    }

    @Override
    protected ColumnSetMetadata getSupportInfo(Method method, Object o,
                                               Map map) {
        try {
            return (ColumnSetMetadata) method.invoke(o);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    t);
        }
    }
}
