/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a parenthesised operand. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;

public class ParenExpression extends AbstractExpression {
    private static final long serialVersionUID = 1L;

    protected Operand operand;

    public ParenExpression(Operand operand) {
        super(ExpressionType.PAREN);
        this.operand = operand;
        this.name = "(" + operand + ")";
    }

    public Operand getOperand() {
        return operand;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        return operand.operate(entityMap);
    }

    @Override
    public Object operate(Object[] entityArray) {
        return operand.operate(entityArray);
    }

    @Override
    public void bind(String[] entityNames) {
        operand.bind(entityNames);
    }
}
