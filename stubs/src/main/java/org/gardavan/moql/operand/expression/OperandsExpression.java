/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a parenthesised list "(a, b, c)", evaluated to a list of values. */
package org.gardavan.moql.operand.expression;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;

public class OperandsExpression extends AbstractExpression {
    private static final long serialVersionUID = 1L;

    protected List<Operand> operands;

    public OperandsExpression(List<Operand> operands) {
        this(ExpressionType.OPERANDS, operands, "(", ")");
    }

    protected OperandsExpression(ExpressionType expressionType, List<Operand> operands, String open, String close) {
        super(expressionType);
        this.operands = operands;
        StringBuilder sb = new StringBuilder(open);
        for (int i = 0; i < operands.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(operands.get(i));
        }
        this.name = sb.append(close).toString();
    }

    public List<Operand> getOperands() {
        return operands;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        List<Object> values = new ArrayList<Object>(operands.size());
        for (Operand operand : operands) {
            values.add(operand.operate(entityMap));
        }
        return values;
    }

    @Override
    public Object operate(Object[] entityArray) {
        List<Object> values = new ArrayList<Object>(operands.size());
        for (Operand operand : operands) {
            values.add(operand.operate(entityArray));
        }
        return values;
    }

    @Override
    public void bind(String[] entityNames) {
        for (Operand operand : operands) {
            operand.bind(entityNames);
        }
    }
}
