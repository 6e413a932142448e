/*
 * Percentile of the column's numeric values via commons-math Percentile, with p taken from an
 * optional second parameter. Like median, each operate call collects one row set's non-missing
 * cells into an array and writes the result straight into retValue, so a later call replaces the
 * previous result rather than adding to it. getValue returns that cached value, and clear only
 * resets it to NaN.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprPercentile extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "percentile";

    protected Percentile percentile;
    protected double[] nums;

    public MoxprPercentile(List<Operand> parameters)
    {
	super(FUNCTION_NAME, -1, parameters);
	// The checks here allow exactly one or two parameters: the field, then an optional p.
	if (parameters.size() == 0 || parameters.size() > 2)
	{
	    throw new IllegalArgumentException("Invalid format! The format is 'percentile(field [, p])'");
	}
	if (parameters.size() == 1)
	{
	    // Commons-math's default Percentile uses p = 50, so percentile(field) gives the median.
	    percentile = new Percentile();
	}
	else
	{
	    Operand o = parameters.get(1);
	    // Evaluated with no entity, so p must be a number constant, e.g. 90 or 97.5. Commons-math
	    // rejects p outside (0, 100].
	    percentile = new Percentile(((Number) o.operate((EntityMap) null)).doubleValue());
	}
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
	// Sized for every row; slots for skipped missing cells are trimmed off below.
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
	// With the default p, rows 3, 1, missing, 7 are trimmed to [3, 1, 7] and give 3; an array with
	// no values gives NaN.
	retValue = percentile.evaluate(values);
    }

    @Override
    public void clear()
    {
	retValue = Double.NaN;
    }
}
