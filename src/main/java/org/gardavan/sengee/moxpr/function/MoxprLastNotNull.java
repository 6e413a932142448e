/*
 * Keeps the first parameter's value from the row nearest the end where it evaluates to non-null.
 * Each row set is scanned backward and the first non-null hit replaces the stored value, so a
 * later row set overrides an earlier one. getValue returns that object directly, bypassing the
 * base class cache.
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

public class MoxprLastNotNull extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "lastNotNull";

    protected Object last = null;
    protected boolean assignmented = false;

    public MoxprLastNotNull(List<Operand> parameters)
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
	// No assignmented guard: each call rescans, and a row set whose rows all give null keeps the
	// previous last.
	Map<String, Object> map;
	Object value;
	// For three rows giving 5, null, null, the scan reads rows 2 and 1, gets null from both, then
	// stops at row 0 and keeps 5.
	for (int i = plRowSet.getRowsCount() - 1; i >= 0; i--)
	{
	    map = plRowSet.getRowAsMap(i);
	    value = parameters.get(0).operate(new EntityMapImpl(map));
	    if (value != null)
	    {
		last = value;
		assignmented = true;
		break;
	    }
	}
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
