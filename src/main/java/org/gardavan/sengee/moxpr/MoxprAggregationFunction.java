/*
 * Aggregation functions that consume whole row sets through operate, report through getValue, and
 * are reset by clear for reuse.
 */
package org.gardavan.sengee.moxpr;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.moql.operand.function.Function;

public interface MoxprAggregationFunction extends Function
{
    void operate(PlRowSet plRowSet);

    void operate(RowSet rowSet);

    void clear();

    void bindEntityFunction(MoxprAggregationFunction entityFunction);
}
