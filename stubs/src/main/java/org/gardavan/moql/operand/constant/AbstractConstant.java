/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a literal holding its value. */
package org.gardavan.moql.operand.constant;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.operand.AbstractOperand;
import org.gardavan.moql.operand.OperandType;

public abstract class AbstractConstant extends AbstractOperand implements Constant {
    private static final long serialVersionUID = 1L;

    protected Object value;
    protected ConstantType constantType;

    protected AbstractConstant(ConstantType constantType, Object value, String text) {
        this.constantType = constantType;
        this.value = value;
        this.name = text;
    }

    @Override
    public ConstantType getConstantType() {
        return constantType;
    }

    @Override
    public OperandType getOperandType() {
        return OperandType.CONSTANT;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        return value;
    }

    @Override
    public Object operate(Object[] entityArray) {
        return value;
    }
}
