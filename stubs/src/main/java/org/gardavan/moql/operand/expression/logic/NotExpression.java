/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): logical not; the operand is on the right. */
package org.gardavan.moql.operand.expression.logic;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;
import org.gardavan.moql.operand.expression.AbstractOperationExpression;
import org.gardavan.moql.operand.expression.ExpressionType;

public class NotExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    public NotExpression(Operand operand) {
        super(ExpressionType.LOGIC, "not", null, operand);
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return !OperandValues.isTrue(right);
    }
}
