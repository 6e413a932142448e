/*
 * Checks whether a path is a directory by invoking FileListDescriptor.isDirectory with the
 * fromOpId and path parameters.
 */
package org.gardavan.sengee.opd;

import java.lang.reflect.Method;
import java.util.Map;

import org.gardavan.sengee.exception.SengeeRuntimeException;

public class CsIsDirectory
        extends AbstractMethodConfigSupporter<Map, Boolean> {

    public CsIsDirectory() {
        Class[] paramTypes = new Class[2];
        paramTypes[0] = String.class;
        paramTypes[1] = String.class;

        this.initialize(FileListDescriptor.class, "isDirectory", paramTypes);
    }

    @Override
    protected Boolean getSupportInfo(Method method, Object obj, Map map) {
        // Both keys are read before the try; the order fromOpId then path must match the two
        // String types declared in the constructor.
        String fromOpId = (String) map.get(PARAM_FROM_OP_ID);
        String path = (String) map.get(PARAM_PATH);

        try {
            // Failures of the call or the cast are rethrown as SengeeRuntimeException naming the
            // method.
            return (Boolean) method.invoke(obj, fromOpId, path);
        } catch (Throwable e) {
            throw new SengeeRuntimeException(
                    String.format("Invoke method %s failed!", method.getName()),
                    e);
        }
    }

}
