/*
 * Implements the funcx function "filter". Its single argument must be a string constant holding a
 * MOQL condition, which the constructor compiles once. Each later call tests that compiled filter
 * against the given entity map or entity array and returns Boolean.TRUE or Boolean.FALSE.
 * Construction fails with UnsupportedOperationException for a non-constant argument, and with
 * IllegalArgumentException wrapping the MoqlException when the condition does not compile.
 */
package org.gardavan.sengee.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.funcx.AbstractFuncx;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.engine.MoqlEngine;
import org.gardavan.moql.operand.constant.StringConstant;

public class Filter extends AbstractFuncx
{

    public static final String FUNCTION_NAME = "filter";

    /**
     * condition keeps the source text. filter is its compiled form and is non-null once
     * construction succeeds.
     */
    protected String condition;
    protected org.gardavan.moql.Filter filter;

    public Filter(List<Operand> parameters)
    {
        super(FUNCTION_NAME, 1, parameters);
        if (parameters.get(0) instanceof StringConstant)
        {
            // The constant is evaluated here once, with no entity map, to get the condition text
            // before compiling it.
            condition = (String) parameters.get(0).operate((EntityMap) null);
            try
            {
                filter = MoqlEngine.createFilter(condition);
            }
            catch (MoqlException e)
            {
                throw new IllegalArgumentException("Create filter failed!", e);
            }
        }
        else
        {
            throw new UnsupportedOperationException(
                    "The separator parameter should be a string constant in '"
                            + FUNCTION_NAME + "' function!");
        }
    }

    /**
     * Returns the shared Boolean constants to match the BOOLEAN_TYPE given by getReturnType.
     */
    @Override
    protected Object innerOperate(EntityMap entityMap)
    {
        if (filter.isMatch(entityMap))
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }

    /**
     * Same test as the map form, applied to positional entity data.
     */
    @Override
    protected Object innerOperate(Object[] entityArray)
    {
        if (filter.isMatch(entityArray))
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }

    @Override
    public DataType getReturnType()
    {
        return DataTypeUtils.BOOLEAN_TYPE;
    }
}
