/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): an array literal "[a, b]", evaluated to Object[]. */
package org.gardavan.moql.operand.expression.array;

import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.expression.ExpressionType;
import org.gardavan.moql.operand.expression.OperandsExpression;

public class ArrayExpression extends OperandsExpression {
    private static final long serialVersionUID = 1L;

    public ArrayExpression(List<Operand> operands) {
        super(ExpressionType.ARRAY, operands, "[", "]");
    }

    @Override
    public Object operate(EntityMap entityMap) {
        return ((List<?>) super.operate(entityMap)).toArray();
    }

    @Override
    public Object operate(Object[] entityArray) {
        return ((List<?>) super.operate(entityArray)).toArray();
    }
}
