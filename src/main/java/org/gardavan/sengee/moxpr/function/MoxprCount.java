/*
 * Counts the cells handed to aggregate(); the value itself is never read, so any type counts as
 * one.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

/**
 * Counts non-missing cells only, since the base class skips missing ones before aggregate().
 */
public class MoxprCount extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "count";

    protected int count = 0;

    public MoxprCount(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	// The argument is ignored, so a group with 4 non-missing cells yields 4.0.
	count++;
    }

    @Override
    protected double calcValue()
    {
	return count;
    }

    @Override
    public void clear()
    {
	count = 0;
	// A NaN cache drops the old result, so the next read recomputes from the zeroed count.
	retValue = Double.NaN;
    }
}
