/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): & | ^ << >> and unary ~ over longs. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class BitwiseExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    public BitwiseExpression(String operator, Operand leftOperand, Operand rightOperand) {
        super(ExpressionType.BITWISE, operator, leftOperand, rightOperand);
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return OperandValues.bitwise(operator, left, right, leftOperand == null);
    }
}
