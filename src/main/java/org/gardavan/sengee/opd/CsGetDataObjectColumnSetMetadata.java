/*
 * Returns the column-set metadata of one data object by invoking
 * AppReaderOperatorDescriptor.getDataObjectColumnSetMetadata with the url parameter.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsGetDataObjectColumnSetMetadata
        extends AbstractMethodConfigSupporter<Map, ColumnSetMetadata> {

    public CsGetDataObjectColumnSetMetadata() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        this.initialize(AppReaderOperatorDescriptor.class,
                "getDataObjectColumnSetMetadata", parameterTypes);
    }

    @Override
    protected ColumnSetMetadata getSupportInfo(Method method, Object obj,
            Map param) {
        try {
            String url = null;

            // A null map is accepted and passes a null url on to the descriptor, which decides
            // what null yields.
            if (param != null) {
                url = (String) param.get(PARAM_URL);
            }
            // Failures, including a ClassCastException from this cast, are caught below and
            // rethrown as SengeeRuntimeException.
            return (ColumnSetMetadata) method.invoke(obj, url);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
