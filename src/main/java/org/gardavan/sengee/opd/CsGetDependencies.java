/*
 * Returns a view's dependency names by invoking ViewDescriptor.getDependencies with no arguments;
 * the parameter map is ignored.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsGetDependencies
        extends AbstractMethodConfigSupporter<Map, List<String>> {

    public CsGetDependencies() {
        this.initialize(ViewDescriptor.class, "getDependencies", null);
    }

    @Override
    protected List<String> getSupportInfo(Method method, Object obj, Map param) {
        try {
            // Passing null as the argument array makes invoke call the method with zero arguments,
            // matching the null parameter types given to initialize.
            return (List<String>) method.invoke(obj, null);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
