/*
 * Previews up to a given number of rows of a data object by invoking
 * AppReaderOperatorDescriptor.previewDataObject, and returns the rows as JSON text or an empty
 * string when none come back.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsPreviewDataObject
        extends AbstractMethodConfigSupporter<Map, PlRowSet> {

    public CsPreviewDataObject() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = int.class;

        this.initialize(AppReaderOperatorDescriptor.class, "previewDataObject",
                parameterTypes);
    }

    @Override
    public String getSupportInfo(Object obj, String params) {
        Map paramMap = null;
        // A null or empty params string leaves the map null, which the protected overload treats
        // as a request for the default limit.
        if (params != null && !params.isEmpty()) {
            paramMap = gson.fromJson(params, paramClazz);
        }

        PlRowSet result = this.getSupportInfo(method, obj, paramMap);

        if (result == null) {
            return "";
        }
        return gson.toJson(RowSetUtils.toJson(result));
    }

    @Override
    protected PlRowSet getSupportInfo(Method method, Object obj, Map param) {
        try {
            // The default of 100 rows applies only when there is no map at all, so "" previews 100
            // rows and {"size":5} previews 5. A map without size replaces the default with null,
            // and intValue then fails inside the try.
            Number limit = new Integer(100);
            if (param != null) {
                limit = (Number) param.get(PARAM_SIZE);
            }

            return (PlRowSet) method.invoke(obj, limit.intValue());
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
