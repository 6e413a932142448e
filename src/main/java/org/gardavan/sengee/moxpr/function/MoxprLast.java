/*
 * Keeps the first parameter evaluated against the last row of the first non-empty row set. RowSet
 * input is converted to PlRowSet, the assignmented flag makes later row sets no-ops until clear,
 * and getValue returns the stored object directly, bypassing the base class cache and any bound
 * entity function.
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

public class MoxprLast extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "last";

    protected Object last = null;
    protected boolean assignmented = false;

    public MoxprLast(List<Operand> parameters)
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
	// An empty row set returns above, so this index is never -1.
	map = plRowSet.getRowAsMap(plRowSet.getRowsCount() - 1);
	// A null result is stored as is; lastNotNull is the function that walks back past null
	// results.
	last = parameters.get(0).operate(new EntityMapImpl(map));
	assignmented = true;
    }

    @Override
    public Object getValue()
    {
	return last;
    }

    @Override
    protected double calcValue()
    {
	return 0;
    }

    @Override
    public void clear()
    {
	last = null;
	assignmented = false;
    }
}
