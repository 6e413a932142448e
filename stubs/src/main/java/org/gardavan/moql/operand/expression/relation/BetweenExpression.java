/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): [not] between low and high, bounds included. */
package org.gardavan.moql.operand.expression.relation;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;
import org.gardavan.moql.operand.expression.RangeExpression;

public class BetweenExpression extends AbstractRelationExpression {
    private static final long serialVersionUID = 1L;

    protected boolean not;

    public BetweenExpression(Operand operand, RangeExpression range, boolean not) {
        super(not ? "not between" : "between", operand, range);
        this.not = not;
    }

    @Override
    protected Object calculate(Object left, Object right) {
        Object[] bounds = (Object[]) right;
        Integer low = OperandValues.compare(left, bounds[0]);
        Integer high = OperandValues.compare(left, bounds[1]);
        if (low == null || high == null) {
            return Boolean.FALSE;
        }
        return (low >= 0 && high <= 0) != not;
    }
}
