/*
 * Lists input streams of a page reader as string pairs by invoking
 * PageReaderDescriptor.listInputStreamNames with the fromOpId parameter.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.base.lang.Pair;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsPageListInputSteamNames
        extends AbstractMethodConfigSupporter<Map, List<Pair<String, String>>> {

    public CsPageListInputSteamNames() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        this.initialize(PageReaderDescriptor.class, "listInputStreamNames",
                parameterTypes);
    }

    @Override
    protected List<Pair<String, String>> getSupportInfo(Method method,
            Object obj, Map param) {

        try {
            // The key is read inside the try, so a null map is reported as SengeeRuntimeException
            // just like a failing call.
            String fromOpId = (String) param.get(PARAM_FROM_OP_ID);
            // The generic cast verifies only that the result is a List; its elements are taken as
            // pairs without checking.
            return (List<Pair<String, String>>) method.invoke(obj, fromOpId);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
