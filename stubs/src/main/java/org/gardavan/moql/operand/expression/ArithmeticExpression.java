/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): + - * / % and unary minus. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class ArithmeticExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    public ArithmeticExpression(String operator, Operand leftOperand, Operand rightOperand) {
        super(ExpressionType.ARITHMETIC, operator, leftOperand, rightOperand);
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return OperandValues.arithmetic(operator, left, right, leftOperand == null);
    }
}
