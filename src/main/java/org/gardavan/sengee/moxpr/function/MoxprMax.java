/*
 * Largest numeric value seen in the column, accumulated by aggregate from -Double.MAX_VALUE so
 * that any larger value replaces the start. With no values the result stays -Double.MAX_VALUE, and
 * clear restores that start and the cached result.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprMax extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "max";

    protected double max = -Double.MAX_VALUE;

    public MoxprMax(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	max = max < d ? d : max;
    }

    @Override
    protected double calcValue()
    {
	return max;
    }

    @Override
    public void clear()
    {
	max = -Double.MAX_VALUE;
	retValue = Double.NaN;
    }
}
