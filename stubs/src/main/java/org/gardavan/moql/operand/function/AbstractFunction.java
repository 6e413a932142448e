/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): base of registered functions, built by reflection through a (List<Operand>) constructor. */
package org.gardavan.moql.operand.function;

import java.util.Collections;
import java.util.List;

import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.AbstractOperand;
import org.gardavan.moql.operand.OperandType;

public abstract class AbstractFunction extends AbstractOperand implements Function {
    private static final long serialVersionUID = 1L;

    protected int parameterCount;
    protected List<Operand> parameters;

    /**
     * A parameterCount of -1 accepts any number of parameters; otherwise the count must match.
     */
    protected AbstractFunction(String name, int parameterCount, List<Operand> parameters) {
        if (parameters == null) {
            parameters = Collections.emptyList();
        }
        if (parameterCount != -1 && parameters.size() != parameterCount) {
            throw new IllegalArgumentException(String.format(
                    "Function '%s' needs %d parameters but got %d!", name, parameterCount, parameters.size()));
        }
        this.name = name;
        this.parameterCount = parameterCount;
        this.parameters = parameters;
    }

    protected abstract Object innerOperate(EntityMap entityMap);

    protected abstract Object innerOperate(Object[] entityArray);

    @Override
    public Object operate(EntityMap entityMap) {
        return innerOperate(entityMap);
    }

    @Override
    public Object operate(Object[] entityArray) {
        return innerOperate(entityArray);
    }

    @Override
    public void bind(String[] entityNames) {
        for (Operand parameter : parameters) {
            parameter.bind(entityNames);
        }
    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Resets accumulated state; plain functions hold none.
     */
    public void clear() {
    }

    @Override
    public List<Operand> getParameters() {
        return parameters;
    }

    public int getParameterCount() {
        return parameterCount;
    }

    @Override
    public OperandType getOperandType() {
        return OperandType.FUNCTION;
    }

    /**
     * Canonical text "name(p1,p2)"; equal calls give equal text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(parameters.get(i).toString());
        }
        return sb.append(')').toString();
    }
}
