/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a bare identifier. */
package org.gardavan.moql.operand.variable;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.operand.AbstractOperand;
import org.gardavan.moql.operand.OperandType;

public class SingleVariable extends AbstractOperand implements Variable {
    private static final long serialVersionUID = 1L;

    /**
     * Position in the bound entity array; -1 while unbound or when the name is not among them.
     */
    protected int index = -1;

    public SingleVariable(String name) {
        this.name = name;
    }

    @Override
    public OperandType getOperandType() {
        return OperandType.VARIABLE;
    }

    @Override
    public Object operate(EntityMap entityMap) {
        if (entityMap == null) {
            return null;
        }
        return entityMap.getEntity(name);
    }

    @Override
    public Object operate(Object[] entityArray) {
        if (entityArray == null || index < 0 || index >= entityArray.length) {
            return null;
        }
        return entityArray[index];
    }

    @Override
    public void bind(String[] entityNames) {
        index = -1;
        for (int i = 0; i < entityNames.length; i++) {
            if (name.equals(entityNames[i])) {
                index = i;
                break;
            }
        }
    }
}
