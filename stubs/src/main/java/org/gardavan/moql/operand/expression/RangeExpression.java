/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): the "low and high" bounds of a between, evaluated to {low, high}. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.Operand;

public class RangeExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    public RangeExpression(Operand lowerOperand, Operand upperOperand) {
        super(ExpressionType.RANGE, "and", lowerOperand, upperOperand);
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return new Object[] { left, right };
    }
}
