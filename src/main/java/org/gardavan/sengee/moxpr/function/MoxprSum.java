/*
 * Adds each value passed to aggregate() into a running double sum that calcValue() returns.
 * clear() zeroes the sum and resets the cache.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprSum extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "sum";

    /**
     * Zero values give a sum of 0.
     */
    protected double sum = 0;

    public MoxprSum(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	// A NaN input makes the sum NaN until clear().
	sum += d;
    }

    @Override
    protected double calcValue()
    {
	return sum;
    }

    @Override
    public void clear()
    {
	sum = 0;
	retValue = Double.NaN;
    }
}
