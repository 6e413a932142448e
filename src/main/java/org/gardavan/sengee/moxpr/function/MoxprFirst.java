/*
 * Keeps the value of the first parameter evaluated against the first row of the first non-empty
 * row set. RowSet input is converted to PlRowSet so one path handles both, and the assignmented
 * flag makes later row sets no-ops until clear. getValue returns the stored object directly,
 * bypassing the base class cache and any bound entity function.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprFirst extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "first";

    protected Object first = null;
    protected boolean assignmented = false;

    public MoxprFirst(List<Operand> parameters)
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
	if (assignmented || plRowSet.getRowsCount() == 0)
	{
	    return;
	}
	Map<String, Object> map;
	// An empty row set returns above and leaves the first value unset.
	map = plRowSet.getRowAsMap(0);
	// The parameter is evaluated on the row as a name-to-value map, so it may be an expression
	// rather than only a column name.
	first = parameters.get(0).operate(new EntityMapImpl(map));
	assignmented = true;
    }

    @Override
    public Object getValue()
    {
	return first;
    }

    @Override
    protected double calcValue()
    {
	return 0;
    }

    @Override
    public void clear()
    {
	first = null;
	assignmented = false;
    }
}
