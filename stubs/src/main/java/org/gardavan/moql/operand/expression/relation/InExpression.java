/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): [not] in over a list, an array or a collection value. */
package org.gardavan.moql.operand.expression.relation;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class InExpression extends AbstractRelationExpression {
    private static final long serialVersionUID = 1L;

    protected boolean not;

    public InExpression(Operand leftOperand, Operand rightOperand, boolean not) {
        super(not ? "not in" : "in", leftOperand, rightOperand);
        this.not = not;
    }

    @Override
    protected Object calculate(Object left, Object right) {
        if (OperandValues.unwrap(left) == null) {
            return Boolean.FALSE;
        }
        boolean found = false;
        for (Object item : OperandValues.toList(right)) {
            if (OperandValues.isEqual(left, item)) {
                found = true;
                break;
            }
        }
        return found != not;
    }
}
