/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): logical and, evaluated left to right with short circuit. */
package org.gardavan.moql.operand.expression.logic;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;
import org.gardavan.moql.operand.expression.AbstractOperationExpression;
import org.gardavan.moql.operand.expression.ExpressionType;

public class AndExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    public AndExpression(Operand leftOperand, Operand rightOperand) {
        super(ExpressionType.LOGIC, "and", leftOperand, rightOperand);
    }

    @Override
    public Object operate(EntityMap entityMap) {
        return OperandValues.isTrue(leftOperand.operate(entityMap))
                && OperandValues.isTrue(rightOperand.operate(entityMap));
    }

    @Override
    public Object operate(Object[] entityArray) {
        return OperandValues.isTrue(leftOperand.operate(entityArray))
                && OperandValues.isTrue(rightOperand.operate(entityArray));
    }

    @Override
    protected Object calculate(Object left, Object right) {
        return OperandValues.isTrue(left) && OperandValues.isTrue(right);
    }
}
