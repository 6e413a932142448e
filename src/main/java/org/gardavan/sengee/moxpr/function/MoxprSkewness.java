/*
 * Feeds each value to a commons-math Skewness accumulator through increment() and reads the
 * statistic with getResult() when the value is computed. clear() resets the accumulator and the
 * cached result together.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Skewness;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

/**
 * Skewness via commons-math; the result is NaN for fewer than three values.
 */
public class MoxprSkewness extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "skewness";

    protected Skewness skewness = new Skewness();

    public MoxprSkewness(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	skewness.increment(d);
    }

    @Override
    protected double calcValue()
    {
	// The result is taken from the moments accumulated since the last clear().
	return skewness.getResult();
    }

    @Override
    public void clear()
    {
	skewness.clear();
	retValue = Double.NaN;
    }
}
