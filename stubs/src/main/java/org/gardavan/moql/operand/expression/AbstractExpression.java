/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): base of expressions. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.operand.AbstractOperand;
import org.gardavan.moql.operand.OperandType;

public abstract class AbstractExpression extends AbstractOperand implements Expression {
    private static final long serialVersionUID = 1L;

    protected ExpressionType expressionType;

    protected AbstractExpression(ExpressionType expressionType) {
        this.expressionType = expressionType;
    }

    @Override
    public ExpressionType getExpressionType() {
        return expressionType;
    }

    @Override
    public OperandType getOperandType() {
        return OperandType.EXPRESSION;
    }
}
