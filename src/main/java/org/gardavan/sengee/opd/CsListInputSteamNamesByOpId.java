/*
 * Lists input streams of a source operator as pairs of strings by invoking
 * ReaderOperatorDescriptor.listInputStreamNames with the fromOpId parameter.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.gardavan.base.lang.Pair;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsListInputSteamNamesByOpId
        extends AbstractMethodConfigSupporter<Map, List<Pair<String, String>>> {

    public CsListInputSteamNamesByOpId() {
        Class[] paramTypes = new Class[1];
        paramTypes[0] = String.class;

        this.initialize(ReaderOperatorDescriptor.class,
                "listInputStreamNames", paramTypes);
    }

    @Override
    protected List<Pair<String, String>> getSupportInfo(Method method,
            Object obj, Map map) {
        // fromOpId is the only key used; any other keys in the map are ignored.
        String fromOpId = (String) map.get(PARAM_FROM_OP_ID);

        try {
            // The generic cast checks only that a List came back, not its elements; failures of
            // the call are rethrown as SengeeRuntimeException.
            return (List<Pair<String, String>>) method.invoke(obj, fromOpId);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }
}
