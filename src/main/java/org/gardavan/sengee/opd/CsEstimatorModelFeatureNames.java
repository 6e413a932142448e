/*
 * Reads the feature names of an estimator model by reflectively calling the no-argument
 * getFeatureNames of EstimatorModelAccessDescriptor. It returns them as a JSON array, or an empty
 * string when they are null. The params string is not used.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsEstimatorModelFeatureNames
        extends AbstractMethodConfigSupporter<Map, String[]> {

    public CsEstimatorModelFeatureNames() {
        initialize(EstimatorModelAccessDescriptor.class, "getFeatureNames",
                null);
    }

    @Override
    public String getSupportInfo(Object obj, String params) {
        Map p = null;
        // The map stays null because the target method takes no arguments.
        String[] featureNames = getSupportInfo(method, obj, p);
        if (featureNames == null) {
            return "";
        }
        // For example, the names {"age","income"} serialize as ["age","income"].
        return gson.toJson(featureNames);
    }

    @Override
    protected String[] getSupportInfo(Method method, Object obj, Map param) {
        try {
            return (String[]) (String[]) method.invoke(obj);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    t);
        }
    }
}
