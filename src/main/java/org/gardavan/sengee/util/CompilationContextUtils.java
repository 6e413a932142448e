/*
 * Stores file brokers in a compilation context and looks them up again. Each broker is keyed by
 * its own URL under the property name "ecp.ds.handle", so addFileBroker must run before either
 * getter can find it.
 */
package org.gardavan.sengee.util;

import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.sengee.fs.EngfsUFLBroker;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class CompilationContextUtils {
	
    public static void addFileBroker(CompilationContext engineContext,
            UniformFileBroker fileBroker) {
        engineContext.addProperty(fileBroker.getUrl(), "ecp.ds.handle",
                fileBroker);
        // Besides being stored as a property, the broker is registered with the context as a
        // closeable.
        engineContext.registCloseable(fileBroker);
    }

    public static UniformFileBroker getFileBroker(
            CompilationContext engineContext, String fsUrl) {
        // The cast assumes that whatever was stored for this URL under "ecp.ds.handle" is a
        // UniformFileBroker.
        return (UniformFileBroker) engineContext.getProperty(fsUrl,
                "ecp.ds.handle");
    }

    public static EngfsUFLBroker getEngFsBroker(
            CompilationContext engineContext) {
        return (EngfsUFLBroker) engineContext.getProperty(
                "engfs://sengee", "ecp.ds.handle");
    }
}
