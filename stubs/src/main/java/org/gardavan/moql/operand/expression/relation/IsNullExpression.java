/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): is [not] null. */
package org.gardavan.moql.operand.expression.relation;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class IsNullExpression extends AbstractRelationExpression {
    private static final long serialVersionUID = 1L;

    protected boolean not;

    public IsNullExpression(Operand operand, boolean not) {
        super(not ? "is not null" : "is null", operand, null);
        this.not = not;
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return (OperandValues.unwrapJson(left) == null) != not;
    }
}
