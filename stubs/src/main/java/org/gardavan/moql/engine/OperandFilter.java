/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a Filter over a parsed condition; only Boolean.TRUE matches. */
package org.gardavan.moql.engine;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Filter;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandValues;

public class OperandFilter implements Filter {
    /**
     * Null matches everything.
     */
    protected Operand condition;

    public OperandFilter(Operand condition) {
        this.condition = condition;
    }

    @Override
    public boolean isMatch(EntityMap entityMap) {
        return condition == null || OperandValues.isTrue(condition.operate(entityMap));
    }

    @Override
    public boolean isMatch(Object[] entityArray) {
        return condition == null || OperandValues.isTrue(condition.operate(entityArray));
    }

    public Operand getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return condition == null ? "" : condition.toString();
    }
}
