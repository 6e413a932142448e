/*
 * Keeps the first non-null value of the parameter across calls to operate(). The RowSet overload
 * converts its input and delegates to the PlRowSet overload. getValue() returns the kept object
 * itself rather than a double. clear() resets both fields so that a new group can be scanned.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

/**
 * First non-null value of the parameter, scanning rows in order.
 */
public class MoxprFirstNotNull extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "firstNotNull";

    protected Object first = null;
    protected boolean assignmented = false;

    public MoxprFirstNotNull(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {

    }

    @Override
    public void operate(RowSet rowSet)
    {
	operate(RowSetUtils.toPlRowSet(rowSet));
    }

    @Override
    public void operate(PlRowSet plRowSet)
    {
	// Only the first row set with a non-null value counts until clear().
	if (assignmented)
	{
	    return;
	}
	Map<String, Object> map;
	Object value;
	// Rows that give null are skipped. An empty or all-null row set leaves assignmented false, so
	// the next row set is still scanned.
	for (int i = 0; i < plRowSet.getRowsCount(); i++)
	{
	    map = plRowSet.getRowAsMap(i);
	    value = parameters.get(0).operate(new EntityMapImpl(map));
	    if (value != null)
	    {
		first = value;
		assignmented = true;
		break;
	    }
	}
    }

    @Override
    public Object getValue()
    {
	return first;
    }

    @Override
    protected int getFieldIndex(ColumnSetMetadata columnSetMetadata)
    {
	// The column is looked up by the parameter's name, whatever the metadata returns for that
	// name.
	return columnSetMetadata.getColumnIndex(parameters.get(0).getName());
    }

    @Override
    protected double calcValue()
    {
	// Not used for the result, since getValue() is overridden to return first.
	return 0;
    }

    @Override
    public void clear()
    {
	first = null;
	assignmented = false;
    }
}
