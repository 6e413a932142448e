/*
 * Static helpers for debug caching. An operator is in cache mode when it carries a cache id under
 * the dbg.t.cache tag. A static set of flow data type strings, shared by the whole class loader
 * and seeded with "/", decides which operators count as cacheable.
 */
package org.gardavan.sengee.debuger;

import java.util.HashSet;
import java.util.Set;

import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.Operator;

public abstract class DebuggerHelper
{
    public final static String DBG_TAG_CACHE = "dbg.t.cache";

    protected static Set<String> cacheableFlowDataTypes = new HashSet<String>();

    static
    {
        cacheableFlowDataTypes.add("/");
    }

    public static boolean isCacheMode(Operator operator)
    {
        return getCacheId(operator) != null;
    }

    public static String getCacheId(Operator operator)
    {
        // The tag value is cast to String, so any other value type stored under this key throws
        // ClassCastException.
        return (String) operator.getTag(DBG_TAG_CACHE);
    }

    public static void setCacheId(Operator operator, String cacheId)
    {
        operator.addTag(DBG_TAG_CACHE, cacheId);
    }

    public static boolean addCacheableFlowDataType(String flowDataType)
    {
        return cacheableFlowDataTypes.add(flowDataType);
    }

    public static boolean removeCacheableFlowDataType(String flowDataType)
    {
        return cacheableFlowDataTypes.remove(flowDataType);
    }

    public static boolean isCacheableFlowDataType(String flowDataType)
    {
        return cacheableFlowDataTypes.contains(flowDataType);
    }

    /**
     * Returns true only when there is at least one input port, at least one output port, and every
     * port's flow data type is registered. For example, inputs {"/"} with no outputs give false.
     */
    public static boolean isCacheableOperator(OpDefiner opDefiner)
    {
        // An operator with no input ports is never cacheable.
        if (opDefiner.inputPorts().length > 0)
        {
            for (int i = 0; i < opDefiner.inputPorts().length; i++)
            {
                if (!isCacheableFlowDataType(
                        opDefiner.inputPorts()[i].flowDataType()))
                {
                    return false;
                }
            }

            // Reached only after every input type has passed.
            if (opDefiner.outputPorts().length > 0)
            {
                for (int i = 0; i < opDefiner.outputPorts().length; i++)
                {
                    if (!isCacheableFlowDataType(
                            opDefiner.outputPorts()[i].flowDataType()))
                    {
                        return false;
                    }
                }

                return true;
            }

            return false;
        }
        return false;
    }
}
