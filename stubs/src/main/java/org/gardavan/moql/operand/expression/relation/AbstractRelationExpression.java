/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): base of relations, always evaluated to a Boolean. */
package org.gardavan.moql.operand.expression.relation;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.expression.AbstractOperationExpression;
import org.gardavan.moql.operand.expression.ExpressionType;

public abstract class AbstractRelationExpression extends AbstractOperationExpression {
    private static final long serialVersionUID = 1L;

    protected AbstractRelationExpression(String operator, Operand leftOperand, Operand rightOperand) {
        super(ExpressionType.RELATION, operator, leftOperand, rightOperand);
    }
}
