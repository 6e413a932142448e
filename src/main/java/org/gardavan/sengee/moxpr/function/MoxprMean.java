/*
 * Keeps a running arithmetic mean: aggregate() adds each value to a sum and bumps a count, and
 * calcValue() divides the two when the value is read.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprMean extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "mean";

    protected double sum = 0;
    protected long count = 0;

    public MoxprMean(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	// For 2, 4 and 9, count reaches 3 and sum reaches 15, giving a mean of 5.
	count++;
	sum += d;
    }

    @Override
    protected double calcValue()
    {
	// With no values this is 0/0, giving NaN.
	return sum / count;
    }

    @Override
    public void clear()
    {
	// Both accumulators are reset with the cache so that groups do not mix.
	count = 0;
	sum = 0D;
	retValue = Double.NaN;
    }
}
