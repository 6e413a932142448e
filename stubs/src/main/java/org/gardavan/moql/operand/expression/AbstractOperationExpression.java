/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): an operator with a left and a right operand; unary operators have no left operand. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;

public abstract class AbstractOperationExpression extends AbstractExpression {
    private static final long serialVersionUID = 1L;

    protected String operator;
    protected Operand leftOperand;
    protected Operand rightOperand;

    protected AbstractOperationExpression(ExpressionType expressionType, String operator,
            Operand leftOperand, Operand rightOperand) {
        super(expressionType);
        this.operator = operator;
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
        this.name = buildText();
    }

    protected String buildText() {
        if (leftOperand == null) {
            return Character.isLetter(operator.charAt(0)) ? operator + " " + rightOperand : operator + rightOperand;
        }
        if (rightOperand == null) {
            return leftOperand + " " + operator;
        }
        return leftOperand + " " + operator + " " + rightOperand;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        Object left = leftOperand == null ? null : leftOperand.operate(entityMap);
        Object right = rightOperand == null ? null : rightOperand.operate(entityMap);
        return calculate(left, right);
    }

    @Override
    public Object operate(Object[] entityArray) {
        Object left = leftOperand == null ? null : leftOperand.operate(entityArray);
        Object right = rightOperand == null ? null : rightOperand.operate(entityArray);
        return calculate(left, right);
    }

    /**
     * Applies the operator to the evaluated sides.
     */
    protected abstract Object calculate(Object left, Object right);

    @Override
    public void bind(String[] entityNames) {
        if (leftOperand != null) {
            leftOperand.bind(entityNames);
        }
        if (rightOperand != null) {
            rightOperand.bind(entityNames);
        }
    }

    public String getOperator() {
        return operator;
    }

    public Operand getLeftOperand() {
        return leftOperand;
    }

    public Operand getRightOperand() {
        return rightOperand;
    }
}
