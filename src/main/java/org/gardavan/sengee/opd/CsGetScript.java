/*
 * Invokes ViewDescriptor.getScript with no arguments and hands back its String result unchanged.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Returns the script of a view as a string. Parameters are not used.
 */
public class CsGetScript
        extends AbstractMethodConfigSupporter<Map, String> {

    /**
     * A null parameter type list registers the no-argument form of getScript.
     */
    public CsGetScript() {
        this.initialize(ViewDescriptor.class, "getScript", null);
    }

    @Override
    protected String getSupportInfo(Method method, Object obj, Map param) {
        try {
            // A null argument array means zero arguments; any failure is rethrown as
            // SengeeRuntimeException naming the method.
            return (String) method.invoke(obj, null);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
