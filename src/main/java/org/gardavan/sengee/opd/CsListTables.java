/*
 * Lists tables by invoking TableListDescriptor.listTables with the catalog, schema and name
 * pattern from the parameter map; each value may be null.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.TableEntry;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsListTables
        extends AbstractMethodConfigSupporter<Map, List<TableEntry>> {

    public CsListTables() {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = String.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = String.class;

        this.initialize(TableListDescriptor.class, "listTables",
                parameterTypes);
    }

    @Override
    protected List<TableEntry> getSupportInfo(Method method, Object obj,
            Map param) {
        try {
            String catalog = null;
            String schemaName = null;
            String pattern = null;
            // A null map passes three nulls, and a map missing some keys passes null for just
            // those, so {"schema":"s"} gives listTables(null, "s", null).
            if (param != null) {
                catalog = (String) param.get(PARAM_CATALOG_NAME);
                schemaName = (String) param.get(PARAM_SCHEMA_NAME);
                pattern = (String) param.get(PARAM_PATTERN);
            }
            // The argument order matches the three String types in the constructor; any failure is
            // rethrown as SengeeRuntimeException naming the method.
            return (List<TableEntry>) method.invoke(obj, catalog, schemaName,
                    pattern);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
