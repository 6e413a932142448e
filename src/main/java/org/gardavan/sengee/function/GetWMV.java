/*
 * Implements the funcx function "getWMV". It evaluates its single operand against the map stored
 * in the thread-local property "tlsWatermarkVars" rather than against the caller's data. The
 * entity map or array passed in is ignored, so the result depends only on what the current thread
 * has stored under that key.
 */
package org.gardavan.sengee.function;

import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.funcx.AbstractFuncx;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Operand;
import org.gardavan.util.thread.ThreadLocalContext;

public class GetWMV extends AbstractFuncx
{

    public final static String FUNCTION_NAME = "getWMV";

    public GetWMV(List<Operand> parameters)
    {
        super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected Object innerOperate(EntityMap entityMap)
    {
        // The cast is unchecked. A value of another type under this key fails here with
        // ClassCastException.
        Map<String, Object> wmVars = (Map<String, Object>) ThreadLocalContext
                .getProperty("tlsWatermarkVars");
        EntityMap em = new EntityMapImpl(wmVars);
        return parameters.get(0).operate(em);
    }

    /**
     * Identical to the map form; the entity array is not read.
     */
    @Override
    protected Object innerOperate(Object[] entityArray)
    {
        Map<String, Object> wmVars = (Map<String, Object>) ThreadLocalContext
                .getProperty("tlsWatermarkVars");
        EntityMap em = new EntityMapImpl(wmVars);
        return parameters.get(0).operate(em);
    }

    /**
     * Reports OBJECT_TYPE because the value type depends on the operand and the stored variables.
     */
    @Override
    public DataType getReturnType()
    {
        return DataTypeUtils.OBJECT_TYPE;
    }

}
