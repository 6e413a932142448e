/*
 * Turns a parameter map into a reflective readPageAsImage call on a page reader descriptor and
 * returns its string result. The map's page number and optional resolution become the int and
 * ResolutionEntry arguments.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opa.ResolutionEntry;

public class CsReadPageAsImage extends AbstractMethodConfigSupporter<Map, String> {
    public CsReadPageAsImage() {
        Class[] parameterTypes = new Class[] { String.class, String.class,
                int.class, ResolutionEntry.class };
        initialize(PageReaderDescriptor.class, "readPageAsImage",
                parameterTypes);
    }

    @Override
    protected String getSupportInfo(Method method, Object obj, Map params) {
        String fromOpId = (String) params.get("fromOpId");
        String streamName = (String) params.get("streamName");
        Number pageNo = (Number) params.get("pageNo");
        Number x = (Number) params.get("x");
        Number y = (Number) params.get("y");
        ResolutionEntry resolutionEntry = null;
        // An explicit resolution is built only when both x and y are present, e.g. x=300 and y=200
        // give ResolutionEntry(300, 200); if either is missing, the no-argument entry is used.
        if (x != null && y != null) {
            resolutionEntry = new ResolutionEntry(x.intValue(), y.intValue());
        } else {
            resolutionEntry = new ResolutionEntry();
        }
        try {
            // pageNo has no default, so if it is absent its intValue call throws inside the try
            // and is wrapped like any invoke failure.
            return (String) method.invoke(obj, fromOpId, streamName,
                    pageNo.intValue(), resolutionEntry);
        } catch (Throwable t) {
            throw new SengeeRuntimeException(String.format(
                    "Invoke method %s failed!", method.getName()), t);
        }
    }
}
