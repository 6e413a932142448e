/*
 * Accumulates values into a commons-math StandardDeviation one at a time and returns its current
 * result. clear() empties the accumulator and the cached value so that a new group starts fresh.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

/**
 * commons-math defaults to the bias-corrected (sample) deviation; a single value gives 0 and no
 * values give NaN.
 */
public class MoxprStandardDeviation extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "standardDeviation";

    protected StandardDeviation standardDeviation = new StandardDeviation();

    public MoxprStandardDeviation(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	standardDeviation.increment(d);
    }

    @Override
    protected double calcValue()
    {
	// For 2, 4, 4, 4, 5, 5, 7 and 9, the mean is 5 and the squared deviations sum to 32, so the
	// result is sqrt(32/7), about 2.14.
	return standardDeviation.getResult();
    }

    @Override
    public void clear()
    {
	standardDeviation.clear();
	retValue = Double.NaN;
    }
}
