/*
 * Base for column aggregates: operate finds the column named by the first parameter, skips missing
 * cells and feeds each remaining value to aggregate, and getValue turns the accumulated state into
 * a result. The result is computed lazily by calcValue and cached in retValue, which uses NaN to
 * mean not yet computed, so a subclass that resets its state must also set retValue back to NaN in
 * clear. When another function is bound through bindEntityFunction, getValue returns that
 * function's value instead. Both innerOperate variants ignore their entity and return getValue, so
 * the value does not depend on the row being evaluated.
 */
package org.gardavan.sengee.moxpr;

import java.io.Serializable;
import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.function.AbstractFunction;
import org.gardavan.moql.util.StringFormater;

public abstract class AbstractMoxprAggregationFunction extends AbstractFunction implements MoxprAggregationFunction
{
    /**
     * Cached result of calcValue; NaN means it has not been computed since construction or the
     * last clear.
     */
    protected Double retValue = Double.NaN;
    protected MoxprAggregationFunction entityFunction = null;

    protected AbstractMoxprAggregationFunction(String name, int parameterCount, List<Operand> parameters)
    {
	super(name, parameterCount, parameters);
    }

    @Override
    public void operate(PlRowSet plRowSet)
    {
	// The column is looked up by the first parameter's name only, so that parameter must name a
	// column; -1 means no such column exists.
	int index = getFieldIndex(plRowSet.getColumnSetMetadata());
	if (index == -1)
	{
	    throw new IllegalArgumentException("Field doesn't exist!");
	}
	for (Object[] row : plRowSet.getRows())
	{
	    if (RowSetUtils.isMissingValue(row[index]))
	    {
		continue;
	    }
	    aggregate(row[index]);
	}
    }

    @Override
    public Object getValue()
    {
	if (entityFunction != null)
	{
	    return entityFunction.getValue();
	}
	// Double.equals compares bit patterns, so NaN.equals(NaN) is true here; a calcValue that
	// itself returns NaN is recomputed on every call.
	if (retValue.equals(Double.NaN))
	{
	    retValue = calcValue();
	}
	return retValue;
    }

    protected abstract void aggregate(Object obj);

    protected int getFieldIndex(ColumnSetMetadata columnSetMetadata)
    {
	return columnSetMetadata.getColumnIndex(parameters.get(0).getName());
    }

    protected abstract double calcValue();

    @Override
    public void operate(RowSet rowSet)
    {
	int index = getFieldIndex(rowSet.getColumnSetMetadata());
	if (index == -1)
	{
	    throw new IllegalArgumentException("Field doesn't exist!");
	}
	for (Serializable[] row : rowSet.getRows())
	{
	    if (RowSetUtils.isMissingValue(row[index]))
	    {
		continue;
	    }
	    aggregate(row[index]);
	}
    }

    protected Object innerOperate(EntityMap entityMap)
    {
	return getValue();
    }

    protected Object innerOperate(Object[] entityArray)
    {
	return getValue();
    }

    protected double toDouble(Object obj)
    {
	// Any Number subclass is widened, e.g. Integer 3 gives 3.0; any other object, including a
	// String holding digits, is rejected.
	if (obj instanceof Number)
	{
	    return ((Number) obj).doubleValue();
	}
	throw new IllegalArgumentException(StringFormater.format(
		"Object '{}' of class '{}' can not cast to number!",
		new Object[] { obj.toString(), obj.getClass().getName() }));
    }

    @Override
    public void bindEntityFunction(MoxprAggregationFunction entityFunction)
    {
	// While a binding is set, getValue ignores whatever this instance has aggregated.
	this.entityFunction = entityFunction;
    }
}
