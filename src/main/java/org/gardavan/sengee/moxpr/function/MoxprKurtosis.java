/*
 * Sample kurtosis of the column's numeric values via commons-math Kurtosis, fed one value per
 * non-missing cell through aggregate. The result is NaN until at least four values have arrived,
 * and clear resets both the statistic and the cached result.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Kurtosis;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprKurtosis extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "kurtosis";

    protected Kurtosis kurtosis = new Kurtosis();

    public MoxprKurtosis(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	double d = toDouble(obj);
	kurtosis.increment(d);
    }

    @Override
    protected double calcValue()
    {
	return kurtosis.getResult();
    }

    @Override
    public void clear()
    {
	kurtosis.clear();
	retValue = Double.NaN;
    }
}
