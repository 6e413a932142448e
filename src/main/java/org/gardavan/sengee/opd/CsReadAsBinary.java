/*
 * Reads a stream as binary content by invoking StreamInputDescriptor.readAsBinary(portName,
 * streamName, size) and returns the descriptor's result as a String.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsReadAsBinary
        extends AbstractMethodConfigSupporter<Map, String> {

    public CsReadAsBinary() {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = String.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = int.class;

        this.initialize(StreamInputDescriptor.class, "readAsBinary",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object obj, Map map) {
        // The port and stream keys are read before the try, in the order that matches the declared
        // String, String, int types.
        String portName = (String) map.get(PARAM_PORT_NAME);
        String streamName = (String) map.get(PARAM_STREAM_NAME);
        // size must be present: its intValue runs inside the try, so a missing size surfaces as
        // SengeeRuntimeException. A parsed 1024.0 becomes 1024.
        Number size = (Number) map.get(PARAM_SIZE);

        try {
            return (String) method.invoke(obj, portName, streamName,
                    size.intValue());
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
