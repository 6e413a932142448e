/*
 * Turns a parameter map into a reflective readAsText call on a reader operator descriptor and
 * returns the string it yields. The constructor registers the (String, String, int, String)
 * signature, and getSupportInfo passes fromOpId, streamName, size and charset in that order.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsReadAsText extends AbstractMethodConfigSupporter<Map, String> {
    public CsReadAsText() {
        Class[] parameterTypes = new Class[] { String.class, String.class,
                int.class, String.class };
        initialize(ReaderOperatorDescriptor.class, "readAsText", parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object obj, Map params) {
        String fromOpId = (String) params.get("fromOpId");
        String streamName = (String) params.get("streamName");
        Number size = (Number) params.get("size");
        String charset = (String) params.get("charset");
        // A missing charset falls back to UTF-8. A missing size has no default, so its intValue
        // call throws inside the try and is wrapped like any invoke failure.
        if (charset == null) {
            charset = "UTF-8";
        }
        try {
            return (String) method.invoke(obj, fromOpId, streamName,
                    size.intValue(), charset);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(String.format(
                    "Invoke method %s failed!", method.getName()), t);
        }
    }
}
