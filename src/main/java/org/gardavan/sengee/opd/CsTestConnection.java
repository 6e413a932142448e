/*
 * Calls testConnection reflectively on a connectable resource descriptor and returns its Boolean
 * result; the params map is not read.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsTestConnection extends AbstractMethodConfigSupporter<Map, Boolean> {
    public CsTestConnection() {
        initialize(ConnectableResourceDescriptor.class, "testConnection", null);
    }

    @Override
    protected Boolean getSupportInfo(Method method, Object obj, Map params) {
        try {
            // Method.invoke accepts a null argument array for a method that takes no parameters.
            return (Boolean) method.invoke(obj, null);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(String.format(
                    "Invoke method %s failed!", method.getName()), t);
        }
    }
}
