/*
 * Fetches a table's column-set metadata through TableListDescriptor.getColumnSetMetadata and
 * returns it as JSON text. The public string entry point parses the JSON parameters into a map.
 * The protected overload then takes catalog, schema and table from that map and invokes the
 * reflective method. RowSetUtils converts the result before Gson serializes it.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsGetColumnSetMetadata
        extends AbstractMethodConfigSupporter<Map, ColumnSetMetadata> {

    /**
     * Key for the table name; it is defined here, while the catalog and schema keys come from the
     * shared constants.
     */
    private static final String PARAM_TABLE = "table";

    /**
     * Declares three String arguments in the order catalog, schema, table, which must match the
     * invoke call below.
     */
    public CsGetColumnSetMetadata() {
        Class[] paramTypes = new Class[3];
        paramTypes[0] = String.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;

        initialize(TableListDescriptor.class, "getColumnSetMetadata",
                paramTypes);
    }

    @Override
    public String getSupportInfo(Object obj, String params) {
        Map paramMap = null;
        // A null or empty parameter string skips parsing and leaves the map null.
        if (params != null && !params.isEmpty()) {
            paramMap = gson.fromJson(params, paramClazz);
        }

        ColumnSetMetadata columnSetMetadata = this.getSupportInfo(method, obj,
                paramMap);

        // A null result becomes an empty string rather than the JSON literal null.
        if (columnSetMetadata == null) {
            return "";
        }

        return gson.toJson(RowSetUtils.toJson(columnSetMetadata));
    }

    @Override
    protected ColumnSetMetadata getSupportInfo(Method method, Object obj,
            Map param) {
        String catalog = (String) param.get(PARAM_CATALOG_NAME);
        String schema = (String) param.get(PARAM_SCHEMA_NAME);
        String table = (String) param.get(PARAM_TABLE);

        // Any failure, including an exception thrown inside the descriptor and reported through
        // invoke, is rethrown as SengeeRuntimeException naming the method.
        try {
            return (ColumnSetMetadata) method.invoke(obj, catalog, schema,
                    table);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
