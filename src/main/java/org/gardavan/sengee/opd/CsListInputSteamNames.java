/*
 * Lists input stream names for a port by invoking StreamInputDescriptor.listInputStreamNames with
 * the portName parameter.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsListInputSteamNames
        extends AbstractMethodConfigSupporter<Map, List<String>> {

    public CsListInputSteamNames() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        this.initialize(StreamInputDescriptor.class, "listInputStreamNames",
                parameterTypes);
    }

    @Override
    protected List<String> getSupportInfo(Method method, Object obj,
            Map param) {

        try {
            // The key is read inside the try, so a null map or a non-String value ends as
            // SengeeRuntimeException naming the method.
            String portName = (String) param.get(PARAM_PORT_NAME);
            return (List<String>) method.invoke(obj, portName);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
