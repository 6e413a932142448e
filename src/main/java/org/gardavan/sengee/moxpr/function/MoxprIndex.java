/*
 * Picks one row of a row set by position and keeps the first parameter evaluated against it, with
 * the position fixed at construction from a long constant. Like first and last, only the first
 * non-empty row set is used until clear resets the assignmented flag. getValue returns the stored
 * object directly, bypassing the base class cache and any bound entity function.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.constant.LongConstant;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprIndex extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "index";

    protected Operand field;
    protected int index = -1;

    protected Object value = null;
    protected boolean assignmented = false;

    public MoxprIndex(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 2, parameters);
	field = parameters.get(0);
	Operand operand = parameters.get(1);
	if (!(operand instanceof LongConstant))
	{
	    throw new UnsupportedOperationException(
		    "The index parameter should be a number constant in index function!");
	}
	// A constant needs no row, so it is evaluated against a null entity map.
	index = ((Long) operand.operate((EntityMap) null)).intValue();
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
	// Only the first row set counts until clear(); an empty one sets nothing.
	if (assignmented || plRowSet.getRowsCount() == 0)
	{
	    return;
	}
	// negative indexes count from the end; out-of-range ones are clamped
	int pos = index;
	// For 5 rows, index -1 gives row 4, -2 gives row 3, -7 gives -2 and is clamped to 0, and index
	// 9 is clamped to row 4.
	if (index < 0)
	{
	    pos = plRowSet.getRowsCount() + index;
	    if (pos < 0)
	    {
		pos = 0;
	    }
	}
	else if (index >= plRowSet.getRowsCount())
	{
	    // Clamps to the last row.
	    pos = plRowSet.getRowsCount() - 1;
	}
	Map<String, Object> map;
	map = plRowSet.getRowAsMap(pos);
	// Evaluated on the chosen row as a map, so the first parameter may be an expression over
	// several columns.
	value = parameters.get(0).operate(new EntityMapImpl(map));
	assignmented = true;
    }

    @Override
    public Object getValue()
    {
	return value;
    }

    @Override
    protected double calcValue()
    {
	return 0;
    }

    @Override
    public void clear()
    {
	value = null;
	assignmented = false;
    }
}
