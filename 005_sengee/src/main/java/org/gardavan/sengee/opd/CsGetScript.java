package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Returns the script of a view as a list of strings. Parameters are not used.
 */
public class CsGetScript
        extends AbstractMethodConfigSupporter<Map, List<String>> {

    public CsGetScript() {
        this.initialize(ViewDescriptor.class, "getScript", null);
    }

    @Override
    protected List<String> getSupportInfo(Method method, Object obj, Map param) {
        try {
            // The null argument array stands for no arguments.
            return (List<String>) method.invoke(obj, null);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
