/*
 * Reads a transformer model's feature names through a reflective getFeatureNames call and returns
 * them as a JSON array string.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsTransformerModelFeatureNames extends AbstractMethodConfigSupporter<Map, String[]> {
    public CsTransformerModelFeatureNames() {
        initialize(TransformerModelAccessDescriptor.class, "getFeatureNames", null);
    }

    /**
     * The string params are not used. The inherited method is invoked with a null map, and a null
     * array becomes an empty string rather than JSON null.
     */
    @Override
    public String getSupportInfo(Object obj, String params) {
        Map map = null;
        String[] featureNames = getSupportInfo(method, obj, map);
        if (featureNames == null) {
            return "";
        }
        return gson.toJson(featureNames);
    }

    @Override
    protected String[] getSupportInfo(Method method, Object obj, Map param) {
        try {
            return (String[]) method.invoke(obj);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(String.format(
                    "Invoke method %s failed!", method.getName()), t);
        }
    }
}
