/*
 * Most frequent numeric value in the column: aggregate counts occurrences per distinct value
 * object, and calcValue reports the value of the counter that sorts highest. Keys use the objects'
 * own equals, so values of different boxed types, such as Integer 1 and Long 1, are counted
 * separately. clear empties the counts and resets the cached result.
 */
package org.gardavan.sengee.moxpr.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.function.Counter;
import org.gardavan.sengee.moxpr.AbstractMoxprAggregationFunction;

public class MoxprMode extends AbstractMoxprAggregationFunction
{
    public static final String FUNCTION_NAME = "mode";

    /**
     * Maps each distinct value object to the counter of its occurrences.
     */
    protected Map<Object, InnerCounter> counters = new HashMap<Object, InnerCounter>();

    public MoxprMode(List<Operand> parameters)
    {
	super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected void aggregate(Object obj)
    {
	// rejects non-numeric values
	toDouble(obj);
	InnerCounter counter = counters.get(obj);
	if (counter == null)
	{
	    // Starts at zero and is incremented just below, so a newly seen value counts 1.
	    counter = new InnerCounter(0);
	    counter.setObj(obj);
	    counters.put(obj, counter);
	}
	counter.add(1);
    }

    @Override
    public double calcValue()
    {
	List<InnerCounter> counterList = new ArrayList<InnerCounter>(counters.values());
	// Sorting by Counter's natural order and then reversing puts the counter that compares highest
	// at the head of the list.
	Collections.sort(counterList);
	Collections.reverse(counterList);
	// With no values there is no mode; NaN, as for the mean of no values.
	if (counterList.isEmpty())
	{
	    return Double.NaN;
	}
	int size = 0;
	long maxCount = counterList.get(0).getCount();
	for (InnerCounter counter : counterList)
	{
	    if (counter.getCount() != maxCount)
	    {
		break;
	    }
	    size++;
	}
	// The counted key is the original cell object, so it is converted again here to give the
	// double result.
	return toDouble(counterList.get(0).getObj());
    }

    @Override
    public void clear()
    {
	counters.clear();
	retValue = Double.NaN;
    }

    class InnerCounter extends Counter
    {

	private static final long serialVersionUID = 1L;

	protected Object obj;

	public InnerCounter(long value)
	{
	    super(value);
	}

	public Object getObj()
	{
	    return obj;
	}

	public void setObj(Object obj)
	{
	    this.obj = obj;
	}
    }
}
