/*
 * Median of the column's numeric values via commons-math Median, computed over one row set at a
 * time instead of through aggregate. Each operate call collects the non-missing cells into an
 * array, evaluates it and stores the result straight into retValue, so a later call replaces
 * rather than extends the previous median. getValue then returns that cached value, and clear only
 * resets it to NaN.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprMedian extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "median";

    protected Median median = new Median();

    public MoxprMedian(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {

    }

    @Override
    protected double calcValue()
    {
	return 0;
    }

    @Override
    public void operate(RowSet rowSet)
    {
	operate(rowSet.getColumnSetMetadata(), rowSet.getRows());
    }

    @Override
    public void operate(PlRowSet plRowSet)
    {
	operate(plRowSet.getColumnSetMetadata(), plRowSet.getRows());
    }

    protected void operate(ColumnSetMetadata columnSetMetadata, List<? extends Object[]> rows)
    {
	int index = getFieldIndex(columnSetMetadata);
	if (index == -1)
	{
	    throw new IllegalArgumentException("Field doesn't exist!");
	}
	// Sized for every row; skipped missing cells leave unused slots at the end, which the trim
	// below removes.
	double[] values = new double[rows.size()];
	int i = 0;
	for (Object[] row : rows)
	{
	    if (RowSetUtils.isMissingValue(row[index]))
	    {
		continue;
	    }
	    values[i++] = toDouble(row[index]);
	}
	// trim the slots left by skipped missing values
	if (i != rows.size())
	{
	    double[] tmp = new double[i];
	    System.arraycopy(values, 0, tmp, 0, i);
	    values = tmp;
	}
	// Rows 3, 1, missing, 7 fill 3 slots, the array is trimmed to [3, 1, 7], and the median is 3.
	retValue = median.evaluate(values);
    }

    @Override
    public void clear()
    {
	retValue = Double.NaN;
    }
}
