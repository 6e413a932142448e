/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): = == != <> < <= > >=; a null side never matches. */
package org.gardavan.moql.operand.expression.relation;

import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class ComparisonExpression extends AbstractRelationExpression {
    private static final long serialVersionUID = 1L;

    public ComparisonExpression(String operator, Operand leftOperand, Operand rightOperand) {
        super(operator, leftOperand, rightOperand);
    }

    @Override
    protected Object calculate(Object left, Object right) {
        Integer c = OperandValues.compare(left, right);
        if (c == null) {
            return Boolean.FALSE;
        }
        switch (operator) {
        case "=":
        case "==":
            return c == 0;
        case "!=":
        case "<>":
            return c != 0;
        case "<":
            return c < 0;
        case "<=":
            return c <= 0;
        case ">":
            return c > 0;
        case ">=":
            return c >= 0;
        default:
            throw new IllegalArgumentException("Unknown relation operator " + operator);
        }
    }
}
