/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): a function of the values of its
   parameters, the same whether evaluated by name (EntityMap) or by position (row array). */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.funcx.AbstractFuncx;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.Operand;

public abstract class AbstractScalarFuncx extends AbstractFuncx {
    private static final long serialVersionUID = 1L;

    protected AbstractScalarFuncx(String name, int parameterCount, List<Operand> parameters) {
        super(name, parameterCount, parameters);
    }

    @Override
    protected Object innerOperate(EntityMap entityMap) {
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters.get(i).operate(entityMap);
        }
        return compute(args);
    }

    @Override
    protected Object innerOperate(Object[] entityArray) {
        Object[] args = new Object[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters.get(i).operate(entityArray);
        }
        return compute(args);
    }

    /** The result for these parameter values. */
    protected abstract Object compute(Object[] args);

    protected static String text(Object value) {
        return value == null ? null : value.toString();
    }

    protected static Number number(Object value) {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(value.toString().trim());
    }
}
