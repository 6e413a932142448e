/*
 * Asks an AppReaderOperatorDescriptor whether it has a huge amount of children by invoking
 * hugeAmountOfChildren with no arguments; the map is ignored.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsHugeAmountOfChildren
        extends AbstractMethodConfigSupporter<Map, Boolean> {

    public CsHugeAmountOfChildren() {
        // An empty type array selects the no-argument method, matching the bare invoke(obj) below.
        Class[] parameterTypes = new Class[0];

        this.initialize(AppReaderOperatorDescriptor.class,
                "hugeAmountOfChildren", parameterTypes);
    }

    @Override
    protected Boolean getSupportInfo(Method method, Object obj, Map map) {
        try {
            // Reflection boxes the primitive or object result, so it comes back as a Boolean for
            // the cast.
            return (Boolean) method.invoke(obj);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
