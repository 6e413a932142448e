/*
 * Tracks the smallest value passed to aggregate(). clear() restores the start and the cache.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprMin extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "min";

    /**
     * With no values the result stays Double.MAX_VALUE.
     */
    protected double min = Double.MAX_VALUE;

    public MoxprMin(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	// A strict comparison folds each value in; for 3, -2 and 7, min goes from MAX_VALUE to 3, then
	// to -2, and stays at -2.
	double d = toDouble(obj);
	// A NaN input never replaces min.
	min = min > d ? d : min;
    }

    @Override
    protected double calcValue()
    {
	return min;
    }

    @Override
    public void clear()
    {
	// The same start as the field's initializer, so a cleared instance behaves like a new one.
	min = Double.MAX_VALUE;
	retValue = Double.NaN;
    }
}
