/*
 * Streams values into a commons-math Variance via increment() and returns getResult() as the
 * computed value. clear() resets both the accumulator and the cache so that groups do not mix.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Variance;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

/**
 * commons-math defaults to the bias-corrected (sample) variance; a single value gives 0 and no
 * values give NaN.
 */
public class MoxprVariance extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "variance";

    protected Variance variance = new Variance();

    public MoxprVariance(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	variance.increment(d);
    }

    @Override
    protected double calcValue()
    {
	// For 1, 2, 3 and 4, the mean is 2.5 and the squared deviations sum to 5, so the result is
	// 5/3, about 1.67.
	return variance.getResult();
    }

    @Override
    public void clear()
    {
	variance.clear();
	retValue = Double.NaN;
    }
}
