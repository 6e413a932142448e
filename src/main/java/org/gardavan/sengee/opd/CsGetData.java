/*
 * Reads a block of view data by invoking ViewDescriptor.getData(url, offset, size) with values
 * taken from the parameter map.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsGetData extends AbstractMethodConfigSupporter<Map, ViewData> {

    public CsGetData() {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = String.class;
        parameterTypes[1] = int.class;
        parameterTypes[2] = int.class;

        this.initialize(ViewDescriptor.class, "getData", parameterTypes);
    }

    @Override
    protected ViewData getSupportInfo(Method method, Object obj, Map map) {
        String url = (String) map.get(PARAM_URL);
        // Offset and size are read as Number so any numeric type converts through intValue; for
        // example, a JSON 20 parsed as 20.0 becomes 20.
        Number offsetNum = (Number) map.get(PARAM_OFFSET);
        Number sizeNum = (Number) map.get(PARAM_SIZE);

        // Defaults for absent keys are offset 0 and block size -1, so {"url":"u"} invokes
        // getData("u", 0, -1).
        int offset = 0;
        int blockSize = -1;

        if (offsetNum != null) {
            offset = offsetNum.intValue();
        }

        if (sizeNum != null) {
            blockSize = sizeNum.intValue();
        }

        // Invocation or descriptor failures are rethrown as SengeeRuntimeException with the method
        // name.
        try {
            return (ViewData) method.invoke(obj, url, offset, blockSize);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
