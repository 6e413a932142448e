/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): abs(x), the absolute value as a double. */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Abs extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "abs";

    public Abs(List<Operand> parameters) {
        super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        Number value = number(args[0]);
        return value == null ? null : Double.valueOf(Math.abs(value.doubleValue()));
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.DOUBLE_TYPE;
    }
}
