/*
 * Returns the parameter profile of a data object by invoking
 * AppReaderOperatorDescriptor.getDataObjectParameters with the url from the parameter map.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opa.ParameterProfile;

public class CsGetDataObjectParameters
        extends AbstractMethodConfigSupporter<Map, ParameterProfile> {

    public CsGetDataObjectParameters() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        this.initialize(AppReaderOperatorDescriptor.class,
                "getDataObjectParameters", parameterTypes);
    }

    @Override
    protected ParameterProfile getSupportInfo(Method method, Object obj,
            Map param) {
        try {
            String url = null;

            // With a null map the url stays null and is still passed on, so the call proceeds
            // instead of stopping here.
            if (param != null) {
                url = (String) param.get(PARAM_URL);
            }
            // Any throwable from the invocation or the cast is wrapped in SengeeRuntimeException
            // carrying the method name.
            return (ParameterProfile) method.invoke(obj, url);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
